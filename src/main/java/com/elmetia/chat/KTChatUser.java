package com.elmetia.chat;

/** A chat user, named by the SDK's user id. */
public class KTChatUser extends KTChatTarget {
	public String userId;
	/** Whether the logged-in user has blocked this one. */
	public boolean isBlocked;

	@Override
	public String getId() {
		return userId;
	}
}
