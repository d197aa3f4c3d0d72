package com.elmetia.model;

import org.json.JSONObject;

/** The reply of a password reset e-mail: the address it went to. */
public class EmailResult extends GameModel {
	public String email;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		email = json.optString("email", null);
	}
}
