/*
 * Callbacks, each with a result code first, for user info and profile, user search by page, and
 * the friend and blocked lists with adding and removing entries.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorUser;

import java.util.List;

public interface UserListener extends TaldelorListener {

	void onRequestUserInfo(int code, TaldelorUser user);

	void onGetProfile(int code, TaldelorUser user);

	void onModifyUserInfo(int code, TaldelorUser user);

	void onSearchUserList(int code, List<TaldelorUser> users, int pageIndex);

	void onGetFriendList(int code, List<TaldelorUser> friends);

	void onAddFriend(int code, TaldelorUser user);

	void onRemoveFriend(int code, TaldelorUser user);

	void onGetBlockedList(int code, List<TaldelorUser> blocked);

	void onAddBlocked(int code, TaldelorUser user);

	void onRemoveBlocked(int code, TaldelorUser user);
}
