package com.elmetia.chat;

import android.text.TextUtils;

/**
 * Who a chat message or talk goes to: a {@link KTChatUser}, a {@link KTChatGroup}, or (a plain
 * target) a voice room named by its id.
 */
public class KTChatTarget {
	public String id;
	public String name;
	public String avatarUrl;

	public String getId() {
		return id;
	}

	public String displayName() {
		return TextUtils.isEmpty(name) ? getId() : name;
	}

	public String avatar() {
		return avatarUrl;
	}
}
