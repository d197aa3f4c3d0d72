package com.elmetia.topicdetail;

import android.text.TextUtils;

import com.elmetia.core.AppContext;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.lanvotec.util.PreferenceUtils;

/**
 * The category menu that opens by itself over the topic list for a player logged in (with an account, or as a
 * guest: a game's own user), until the player has once dismissed it.
 */
public class TopicMenuHelper {
    private static final String DISMISSED_KEY = "kt_category_menu_dismissed";

    /** Logged in with an account, and the menu not yet dismissed. */
    public static boolean isLoggedIn() {
        UserModel user = LoginManager.getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.loginId) && !isDismissed();
    }

    /** Logged in as the game's own user (no account name), and the menu not yet dismissed. */
    public static boolean isGuest() {
        UserModel user = LoginManager.getCurrentUser();
        return user != null && TextUtils.isEmpty(user.loginId) && !isDismissed();
    }

    public static void dismiss() {
        PreferenceUtils.putString(AppContext.getContext(), DISMISSED_KEY, "1");
    }

    private static boolean isDismissed() {
        return PreferenceUtils.getString(AppContext.getContext(), null, DISMISSED_KEY, null) != null;
    }
}
