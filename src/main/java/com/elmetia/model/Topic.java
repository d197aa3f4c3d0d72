package com.elmetia.model;

import com.elmetia.core.ListItemModel;

import org.json.JSONObject;

/** A topic of the game's community. */
public class Topic extends GameModel implements ListItemModel {
	public long topicId;
	public String title;
	public String content;
	/** Who wrote it. */
	public UserModel user;
	/** How many replies it has. */
	public int count;
	public String coverUrl;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		topicId = json.optLong("topic_id");
		title = json.optString("title", null);
		content = json.optString("content", null);
		JSONObject author = json.optJSONObject("user");
		if (author != null) {
			user = new UserModel();
			user.fromJSON(author, null);
		}
		count = json.optInt("reply_count");
		coverUrl = json.optString("cover_url", null);
	}
}
