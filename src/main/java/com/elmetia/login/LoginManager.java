package com.elmetia.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elmetia.core.ImageConfig;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.UserModel;
import com.elmetia.tools.ImageUrlUtils;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.bitmap.BitmapLoadListener;

/** Who is logged in to the SDK: the user a login reply answered, until logout. */
public class LoginManager {
	private static UserModel currentUser;
	/** The login window while it is open. */
	public static AccountDialog currentDialog;

	public static boolean isLoggedIn() {
		return currentUser != null;
	}

	public static UserModel getCurrentUser() {
		return currentUser;
	}

	/** Logs the user in (their token goes along with every request), or out with null. */
	public static void setCurrentUser(UserModel user) {
		currentUser = user;
	}

	/** Loads the logged-in user's avatar (avatarUrl) into the user, then posts kt.avatar.changed. */
	public static void refreshCurrentUser(Context context) {
		final UserModel user = currentUser;
		if (user == null || TextUtils.isEmpty(user.avatarUrl)) {
			return;
		}
		ImageLoaderHolder.getAvatarLoader().load(ImageUrlUtils.buildUrl(user.avatarUrl, ImageConfig.avatarSize,
				ImageConfig.avatarSize), new BitmapLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				user.setAvatarBitmap(bitmap);
				NotificationCenter.postNotification("kt.avatar.changed");
			}

			@Override
			public void onLoadFailed() {
			}
		});
	}
}
