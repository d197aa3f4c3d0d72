package com.elmetia.tools;

import android.content.Context;
import android.text.format.DateUtils;

public class Tools {

	/** A time for a row: relative ("5 minutes ago") within a week, else its date. */
	public static String formatTime(Context context, long timeMillis) {
		long now = System.currentTimeMillis();
		if (Math.abs(now - timeMillis) < DateUtils.WEEK_IN_MILLIS) {
			return DateUtils.getRelativeTimeSpanString(timeMillis, now, DateUtils.MINUTE_IN_MILLIS).toString();
		}
		return DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	/** A time left, in seconds, as H:MM:SS (null when negative: no limit). */
	public static String formatTime(long seconds) {
		return seconds < 0 ? null : DateUtils.formatElapsedTime(seconds);
	}
}
