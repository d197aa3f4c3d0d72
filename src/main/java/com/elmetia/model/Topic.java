package com.elmetia.model;

import org.json.JSONObject;

/** A topic of the game's community. */
public class Topic extends GameModel {
	public long topicId;
	public String title;
	public String content;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		topicId = json.optLong("topic_id");
		title = json.optString("title", null);
		content = json.optString("content", null);
	}
}
