package com.elmetia.open;

/**
 * Why a call failed: one of the codes below, an HTTP status, or the code the SDK's server answered,
 * with a description to show the player.
 */
public class KTError {
	public static final int NETWORK_ERROR = 1;
	public static final int NOT_LOGGED_IN = 2;
	public static final int FEATURE_DISABLED = 3;

	public int code;
	public String description;

	public KTError(int code, String description) {
		this.code = code;
		this.description = description;
	}
}
