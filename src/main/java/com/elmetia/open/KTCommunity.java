package com.elmetia.open;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elmetia.chat.KTChat;
import com.elmetia.core.AppContext;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.core.ui.SettingsManager;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.UserModel;
import com.elmetia.profile.ProfilePage;
import com.elmetia.topicdetail.TopicListController;
import com.lanvotec.analytics.AnalyticsAgent;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.HashMap;

/**
 * How a game starts the SDK: with its Activity, the SDK loads the game's settings, creates its
 * plug-ins, starts the analytics session and chat, and opens its window on the player's profile,
 * after the login window when no player is logged in.
 */
public class KTCommunity {

	public static void start(final Activity activity) {
		AppContext.setContext(activity);
		SettingsManager.getInstance().load(activity);
		KTPluginExecutor.plugins(activity);
		if (!TextUtils.isEmpty(AnalyticsConfig.analyticsKey)) {
			AnalyticsAgent.startSession(activity, AnalyticsConfig.analyticsKey);
		}
		KTChat.init(activity);
		if (LoginManager.isLoggedIn()) {
			openProfile(activity);
			return;
		}
		KTAccountManager.showLoginView(activity, new KTAccountManager.KTLoginListener() {
			@Override
			public void onLoginResult(boolean success, UserModel user) {
				if (success) {
					openProfile(activity);
				}
			}
		});
	}

	/** Opens the SDK window on the logged-in player's own profile. */
	public static void openProfile(Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("is_myprofile", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("model", LoginManager.getCurrentUser());
		PageWindow.open(activity, new ProfilePage(activity, intent, params));
	}

	/** Opens the community's topic list in the SDK window (over the page shown, if the window is open). */
	public static void openTopics(Activity activity) {
		PageWindow.open(activity, new TopicListController(activity, null, null));
	}
}
