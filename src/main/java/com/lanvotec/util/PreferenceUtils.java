package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's shared preferences. */
public class PreferenceUtils {
	private static final String NAME = "lanvotec_preferences";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** Reads from the preferences file called name, or from the SDK's own when name is null. */
	public static String getString(Context context, String name, String key, String defValue) {
		SharedPreferences preferences = name == null ? getPreferences(context)
				: context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
}
