package com.elmetia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A platform login code's accounts to pick from, and the token that confirms the pick. */
public class PlatformLoginInfo extends GameModel {
	public String selectToken;
	public ArrayList<UserModel> users = new ArrayList<UserModel>();

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		selectToken = json.optString("select_token", null);
		users.clear();
		JSONArray array = json.optJSONArray("users");
		for (int i = 0; array != null && i < array.length(); i++) {
			UserModel user = new UserModel();
			user.fromJSON(array.optJSONObject(i), extra);
			users.add(user);
		}
	}
}
