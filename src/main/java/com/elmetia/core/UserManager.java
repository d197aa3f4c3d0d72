package com.elmetia.core;

import com.elmetia.account.api.AccountApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

/** Keeps the logged-in user's profile up to date with the server. */
public class UserManager {
	private static final UserManager instance = new UserManager();

	public static UserManager getInstance() {
		return instance;
	}

	/** Loads the logged-in user's profile again and keeps it as the current user, with their token. */
	public void refresh() {
		final UserModel user = LoginManager.getCurrentUser();
		if (user == null) {
			return;
		}
		AccountApi.getUserProfile(user.userId, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
				if (success && LoginManager.getCurrentUser() == user) {
					UserModel fresh = (UserModel) successObj;
					fresh.token = user.token;
					LoginManager.setCurrentUser(fresh);
				}
			}
		});
	}
}
