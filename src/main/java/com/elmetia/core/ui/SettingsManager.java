package com.elmetia.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.elmetia.core.CoreFlags;
import com.elmetia.core.FeatureFlags;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.res.R;

/**
 * The game's settings for the SDK (values/settings.xml: analytics keys, app name and icon, share title and link,
 * community flags) and the SDK window's root view. The server URL is the elmetia_server_url setting, which ApiUrls reads.
 */
public class SettingsManager {
	private static final SettingsManager instance = new SettingsManager();

	public static SettingsManager getInstance() {
		return instance;
	}

	/** The open SDK window's root, or null. */
	public static View getRootView() {
		PageWindow window = PageWindow.getCurrent();
		return window == null ? null : window.getRootView();
	}

	/** Reads the settings into the SDK's configuration. */
	public void load(Context context) {
		Resources res = context.getResources();
		AnalyticsConfig.analyticsKey = res.getString(R.string.elmetia_analytics_key);
		AnalyticsConfig.secondaryAnalyticsKey = res.getString(R.string.elmetia_secondary_analytics_key);
		AnalyticsConfig.appName = res.getString(R.string.app_name);
		AnalyticsConfig.appIconUrl = res.getString(R.string.elmetia_app_icon_url);
		AnalyticsConfig.shareTitle = res.getString(R.string.elmetia_share_title);
		AnalyticsConfig.shareUrl = res.getString(R.string.elmetia_share_url);
		CoreFlags.friendsEnabled = res.getBoolean(R.bool.elmetia_friends_enabled);
		CoreFlags.topicsEnabled = res.getBoolean(R.bool.elmetia_topics_enabled);
		FeatureFlags.flags = res.getInteger(R.integer.elmetia_feature_flags);
	}
}
