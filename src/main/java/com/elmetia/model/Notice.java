package com.elmetia.model;

import com.elmetia.core.ListItemModel;

import org.json.JSONObject;

/** A message of the SDK's inbox: a notification, a reward, an invitation, a deep link or a topic. */
public class Notice extends GameModel implements ListItemModel {
	/** "reward", "notification", "invite", "deeplink" or "gotopic". */
	public String type;
	public String title;
	public String content;
	public String imageUrl;
	/** Where the notification's button leads. */
	public String url;
	/** "0" unread, "1" read, "2" done (its reward claimed). */
	public String status;
	/** Seconds since 1970. */
	public long time;
	/** Whether the row shows all of the content; set by the row. */
	public boolean expanded;
	public int maxLines;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		type = json.optString("type", null);
		title = json.optString("title", null);
		content = json.optString("content", "");
		imageUrl = json.optString("image_url", null);
		url = json.optString("url", null);
		status = json.optString("status", "0");
		time = json.optLong("time");
	}
}
