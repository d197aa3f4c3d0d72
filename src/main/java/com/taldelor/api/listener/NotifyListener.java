/*
 * Callbacks for messaging and contact events, each with a result code. They cover sent and
 * received messages, the latter with an outline flag, friend additions and removals, and
 * notifications. onNotifyStateChanged carries no data.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorUser;

public interface NotifyListener extends TaldelorListener {

	void onSendMessage(int code, TaldelorMessage message);

	void onReceiveMessage(int code, TaldelorMessage message, boolean outline);

	void onAddFriend(int code, TaldelorUser newbee);

	void onRemoveFriend(int code, TaldelorUser targetUser);

	void onReceiveNotify(int code, TaldelorNotify notify);
	
	void onNotifyStateChanged();
}
