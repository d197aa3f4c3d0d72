package com.elmetia.chat;

/** How the chat plug-in starts: the chat service's app key, encrypted. */
public class KTChatConfig {
	public String appKey;
}
