package com.elmetia.login;

import com.elmetia.model.UserModel;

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
}
