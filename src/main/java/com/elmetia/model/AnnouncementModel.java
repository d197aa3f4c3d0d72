package com.elmetia.model;

import com.elmetia.core.ListItemModel;

import org.json.JSONObject;

/** A notice the game's staff pin among a category's topics; its row opens url. */
public class AnnouncementModel extends GameModel implements ListItemModel {
	public String title;
	public String content;
	public String url;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		title = json.optString("title", null);
		content = json.optString("content", null);
		url = json.optString("url", null);
	}
}
