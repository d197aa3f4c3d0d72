package com.elmetia.model;

import com.elmetia.core.ListItemModel;

import org.json.JSONObject;

/** A game the SDK shows (a banner, a game the user plays): its picture and its page. */
public class GameInfoModel extends GameModel implements ListItemModel {
	public String imageUrl;
	public String url;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		imageUrl = json.optString("image_url", null);
		url = json.optString("url", null);
	}
}
