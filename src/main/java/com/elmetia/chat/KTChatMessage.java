package com.elmetia.chat;

/**
 * A chat message. type: 1 voice, 2 image, 3 text. status: 1 unread, 2 read, 3 sending, 4 sent,
 * 5 failed. recordId names it in the local store, messageId on the chat service.
 */
public class KTChatMessage {
	public String recordId;
	public String messageId;
	public int type = 3;
	public int status;
	public long time;
	public String text;
	public KTChatTarget sender;
	public KTChatTarget receiver;
	public KTChatMedia media;
	/** What the sender adds (its nickname and head url, as JSON). */
	private byte[] extra;

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}
}
