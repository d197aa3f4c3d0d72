package com.elmetia.core;

import com.elmetia.res.R;

/**
 * URLs of the SDK's server: its base URL is the resource setting {@code elmetia_server_url}, which a
 * game (or a test, for a server on an ephemeral port) may replace with {@link #setBaseUrl}.
 */
public class ApiUrls {
	private static String baseUrl;

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static String buildUrl(String path) {
		String base = baseUrl != null ? baseUrl : AppContext.getContext().getString(R.string.elmetia_server_url);
		return base + path;
	}
}
