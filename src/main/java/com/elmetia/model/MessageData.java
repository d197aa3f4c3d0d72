package com.elmetia.model;

import com.elmetia.chat.KTChatMessage;
import com.elmetia.core.ListItemModel;

/** What a chat row shows: its message, and whether the time goes above it. */
public class MessageData implements ListItemModel {
	private KTChatMessage message;
	public boolean showTime;

	public MessageData(KTChatMessage message, boolean showTime) {
		this.message = message;
		this.showTime = showTime;
	}

	public KTChatMessage getMessage() {
		return message;
	}

	public void setMessage(KTChatMessage message) {
		this.message = message;
	}
}
