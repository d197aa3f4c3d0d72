package com.elmetia.core;

/** The optional features the game turns on, one bit each (2048 gallery images, 4096 camera photos in chat). */
public class FeatureFlags {
	public static long flags;

	public static boolean isEnabled(long feature) {
		return (flags & feature) == feature;
	}
}
