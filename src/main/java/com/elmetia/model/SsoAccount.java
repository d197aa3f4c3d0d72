package com.elmetia.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An account kept for single sign-on: its user, whether it may still be offered, and when it last logged in. */
public class SsoAccount extends GameModel {
	public UserModel user;
	public boolean enabled = true;
	public long loginTime = System.currentTimeMillis();

	public boolean isEnabled() {
		return enabled;
	}

	/** The account logged in again. */
	public void refresh() {
		enabled = true;
		loginTime = System.currentTimeMillis();
	}

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		user = new UserModel();
		user.fromJSON(json.optJSONObject("user"), extra);
		enabled = json.optBoolean("enabled", true);
		loginTime = json.optLong("login_time");
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("user", user.toJson()).put("enabled", enabled).put("login_time", loginTime);
	}
}
