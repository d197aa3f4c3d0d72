package com.lanvotec.util;

/** Derives the SDK's encryption key for a purpose (the seed) from the SDK's own secret. */
public class KeyUtils {
	private static final String SECRET = "lanvotec.sdk.local-store";

	public static String generateKey(String seed) {
		return PasswordEncoder.encode(SECRET + ":" + seed);
	}
}
