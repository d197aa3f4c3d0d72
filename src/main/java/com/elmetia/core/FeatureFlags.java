package com.elmetia.core;

/**
 * Features the game turns on, one bit each (the elmetia_feature_flags setting): 2 the games a profile
 * lists, 2048 pictures from the gallery in chat, 4096 photos from the camera in chat.
 */
public class FeatureFlags {
	public static long flags = -1L;

	public static boolean isEnabled(long feature) {
		return (flags & feature) != 0;
	}
}
