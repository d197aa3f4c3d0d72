/*
 * Callbacks for group management: creating, dismissing, editing and listing groups, membership
 * changes, invites and join requests, offline messages and notifies. All but the last four carry a
 * result code first; those four report a user's change to a group and have none.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorUser;

import java.util.List;

public interface GroupListener extends TaldelorListener {

	void onCreateGroup(int code, TaldelorGroup group);

	void onDismissGroup(int code, TaldelorGroup group);

	void onRequestGroupInfo(int code, TaldelorGroup group);

	void onModifyGroupInfo(int code, TaldelorGroup group);

	void onJoinGroup(int code, TaldelorGroup group);

	void onLeaveGroup(int code, TaldelorGroup group);

	void onKickOutUser(int code, TaldelorGroup group);

	void onChangeGroupOwner(int code, TaldelorGroup group);

	void onGetGroupList(int code, List<TaldelorGroup> groups);

	/**
	 * Member lists arrive as the full list, one page of it and that page's index, together with
	 * the group.
	 */
	void onGetGroupMemberList(int code, List<TaldelorUser> all, List<TaldelorUser> page, TaldelorGroup group, int pageIndex);

	void onSearchGroupList(int code, List<TaldelorGroup> all, List<TaldelorGroup> page, int pageIndex);

	void onGetOfflineMessageList(int code, List<TaldelorMessage> messages);

	void onSendNotify(int code, TaldelorNotify notify);

	void onReceiveGroupInvite(int code, TaldelorGroup group, TaldelorUser from, String text);

	void onReceiveRequestJoinGroup(int code, TaldelorGroup group, TaldelorUser from, String text);

	void onReceiveReplayJoinGroup(int code, TaldelorGroup group, TaldelorUser from, String text, boolean agree);

	void onUserJoinGroup(TaldelorGroup group, TaldelorUser user);

	void onUserLeaveGroup(TaldelorGroup group, TaldelorUser user);

	void onUserKickdFromGroup(TaldelorGroup group, TaldelorUser user, TaldelorUser by);

	void onUserDismissGroup(TaldelorGroup group, TaldelorUser user);
}
