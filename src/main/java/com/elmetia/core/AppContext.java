package com.elmetia.core;

import android.content.Context;

/**
 * The context the SDK shows its pages in: the game's current Activity, set when the SDK starts
 * and whenever the game moves to another Activity.
 */
public class AppContext {
	private static Context context;

	public static void setContext(Context current) {
		context = current;
	}

	public static Context getContext() {
		return context;
	}
}
