/*
 * Filled from one entry object of a leaderboard reply. A missing user_id or nickname stays null,
 * and a missing score or rank becomes 0.
 */
package com.elmetia.model;

import org.json.JSONObject;

/** A user's place on a leaderboard. */
public class LeaderboardEntry extends GameModel {
	public String userId;
	public String nickname;
	public long score;
	public int rank;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		userId = json.optString("user_id", null);
		nickname = json.optString("nickname", null);
		score = json.optLong("score");
		rank = json.optInt("rank");
	}
}
