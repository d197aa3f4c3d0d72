package com.elmetia.core;

/** The community features the game's configuration turns on or off. */
public class CoreFlags {
	public static boolean friendsEnabled = true;
	public static boolean topicsEnabled = true;
}
