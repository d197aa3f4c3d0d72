/*
 * Fills a reply from the server's JSON. Missing numbers become 0 and a missing content stays null.
 * A new author UserModel is built only when a "user" object is present; otherwise any earlier
 * author is kept.
 */
package com.elmetia.model;

import com.elmetia.core.ListItemModel;

import org.json.JSONObject;

/** A reply to a topic. */
public class Reply extends GameModel implements ListItemModel {
	public long replyId;
	public long topicId;
	public String content;
	public UserModel author;
	public int likeCount;
	/** 1 when the player logged in likes it, else 0. */
	public int liked;
	/** Seconds since 1970. */
	public long time;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		replyId = json.optLong("reply_id");
		topicId = json.optLong("topic_id");
		content = json.optString("content", null);
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			author = new UserModel();
			author.fromJSON(user, null);
		}
		likeCount = json.optInt("like_count");
		// The JSON boolean is stored as 1 or 0, and a missing "liked" gives 0.
		liked = json.optBoolean("liked") ? 1 : 0;
		time = json.optLong("time");
	}
}
