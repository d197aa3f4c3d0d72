package com.elmetia.model;

import org.json.JSONObject;

/** How the logged-in user relates to another: 0 none, 1 friends, 2 invitation sent, 3 no friend button (themself, or invited by them). */
public class FriendStatusModel extends GameModel {
	public int state;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		state = json.optInt("state");
	}
}
