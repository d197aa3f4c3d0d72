package com.elmetia.model;

import java.util.ArrayList;

/** The game's configuration the SDK reads: analytics keys, the app's name and icon, share texts, topic categories. */
public class AnalyticsConfig {
	public static String analyticsKey;
	public static String secondaryAnalyticsKey;
	public static String appName;
	public static String appIconUrl;
	public static String shareTitle;
	public static String shareUrl;
	public static ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

	public static class CategoryInfo {
		public int id;
		public String name;
	}
}
