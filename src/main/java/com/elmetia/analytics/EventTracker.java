/*
 * Sends analytics sessions and events through AnalyticsAgent under two keys read from
 * AnalyticsConfig, a primary and a secondary one, and does nothing for a key that is null or
 * empty. The static logEnabled flag links logEvent and reportUsage.
 */
package com.elmetia.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.analytics.AnalyticsAgent;
import com.elmetia.model.AnalyticsConfig;

import java.util.Map;

/**
 * 记录KTPlay的统计事件
 * 
 */
public class EventTracker {

	/**
	 * Starts true, so the first reportUsage call sends its event.
	 */
	private static boolean logEnabled = true;

	public static void stopSession(Context context) {
		if (!TextUtils.isEmpty(AnalyticsConfig.analyticsKey)) {
			AnalyticsAgent.stopSession(context, AnalyticsConfig.analyticsKey);
		}
	}

	public static void recordEvent(Context context, String event) {
	}

	public static void startSecondarySession(Context context) {
		if (!TextUtils.isEmpty(AnalyticsConfig.secondaryAnalyticsKey)) {
			AnalyticsAgent.startSession(context, AnalyticsConfig.secondaryAnalyticsKey);
		}
	}

	public static void stopSecondarySession(Context context) {
		if (!TextUtils.isEmpty(AnalyticsConfig.secondaryAnalyticsKey)) {
			AnalyticsAgent.stopSession(context, AnalyticsConfig.secondaryAnalyticsKey);
		}
	}

	/**
	 * Clears logEnabled once the key check passes, so any call here stops later reportUsage events
	 * until setLogEnabled(true); logEventWithoutToggle sends the same event and leaves the flag
	 * alone.
	 */
	public static void logEvent(Context context, String event, Map<String, String> map) {
		if (!TextUtils.isEmpty(AnalyticsConfig.analyticsKey)) {
			logEnabled = false;
			AnalyticsAgent.logEvent(context, AnalyticsConfig.analyticsKey, event, map);
		}
	}
	
	public static void logEventWithoutToggle(Context context, String event, Map<String, String> map) {
		if (!TextUtils.isEmpty(AnalyticsConfig.analyticsKey)) {
			AnalyticsAgent.logEvent(context, AnalyticsConfig.analyticsKey, event, map);
		}
	}

	public static void logSecondaryEvent(Context context, String event, Map<String, String> map) {
		if (!TextUtils.isEmpty(AnalyticsConfig.secondaryAnalyticsKey)) {
			AnalyticsAgent.logEvent(context, AnalyticsConfig.secondaryAnalyticsKey, event, map);
		}
	}

	/**
	 * Goes through logEvent, so after one send the flag is false and further calls do nothing
	 * until setLogEnabled(true).
	 */
	public static void reportUsage(Context context) {
		if (logEnabled) {
			logEvent(context, "elmetia_used", null);
		}
	}

	public static void setLogEnabled(boolean enable) {
		logEnabled = enable;
	}
}
