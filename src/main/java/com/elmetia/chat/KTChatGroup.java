package com.elmetia.chat;

/** A chat group; its id is the chat service's group id, encrypted (null before it is created). */
public class KTChatGroup extends KTChatTarget {
	public String notice;
	public KTChatUser owner;
	public int memberCount;
	/** The icon to upload when the group is created or modified. */
	private String groupIconPath;

	public String getGroupIconPath() {
		return groupIconPath;
	}
}
