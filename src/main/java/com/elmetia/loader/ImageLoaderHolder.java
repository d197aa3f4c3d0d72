package com.elmetia.loader;

import com.lanvotec.util.bitmap.BitmapLoader;

/** The SDK's image loaders: one for pictures, one for avatars and covers, each with its own cache. */
public class ImageLoaderHolder {
	private static BitmapLoader bitmapLoader;
	private static BitmapLoader avatarLoader;

	public static synchronized void init() {
		if (bitmapLoader == null) {
			int memory = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			bitmapLoader = new BitmapLoader(memory / 2);
			avatarLoader = new BitmapLoader(memory / 2);
		}
	}

	public static BitmapLoader getBitmapLoader() {
		init();
		return bitmapLoader;
	}

	public static BitmapLoader getAvatarLoader() {
		init();
		return avatarLoader;
	}
}
