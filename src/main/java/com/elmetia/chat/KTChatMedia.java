package com.elmetia.chat;

/** The image or audio of a chat message. */
public class KTChatMedia {
	public static final int STATUS_DOWNLOAD_DEFAULT = 0;
	public static final int STATUS_DOWNLOADED = 1;

	/** Where the file is, or will be once downloaded, on this device. */
	public String path;
	public String largeImagePath;
	public String url;
	/** Audio length in milliseconds. */
	public long duration;
	public int status = STATUS_DOWNLOAD_DEFAULT;
}
