package com.elmetia.model;

import org.json.JSONObject;

/** One entry of a topic list: a {@link Topic} or an {@link AnnouncementModel}, as its "type" says. */
public class TopicModel extends GameModel {
	public GameModel data;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		data = "announcement".equals(json.optString("type")) ? new AnnouncementModel() : new Topic();
		data.fromJSON(json, extra);
	}
}
