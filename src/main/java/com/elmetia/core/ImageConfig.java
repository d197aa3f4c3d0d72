package com.elmetia.core;

/** The sizes, in pixels, the SDK asks the image server for (see ImageUrlUtils.buildUrl). */
public class ImageConfig {
	/** Avatars, banners and thumbnails in list rows. */
	public static int thumbnailSize = 120;
	/** Topic covers. */
	public static int coverSize = 320;
	/** Avatars on a profile. */
	public static int avatarSize = 200;
	/** The app icon, as shared. */
	public static int iconSize = 100;
	/** A shared photo. */
	public static int photoWidth = 640;
	public static int photoHeight = 640;
}
