package com.elmetia.model;

import org.json.JSONObject;

/** The privacy policy players agree to: its version and where to read it. */
public class PrivacyPolicyModel extends GameModel {
	public String version;
	public String url;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		version = json.optString("version", null);
		url = json.optString("url", null);
	}
}
