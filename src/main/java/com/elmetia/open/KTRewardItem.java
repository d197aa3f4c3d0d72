package com.elmetia.open;

import com.elmetia.model.GameModel;

import org.json.JSONObject;

/** One item of a reward the player gets: what it is (id, name, icon) and how many. */
public class KTRewardItem extends GameModel {
	private String id;
	private String name;
	private String icon;
	private long value;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The URL of the item's icon. */
	public String getIcon() {
		return icon;
	}

	public long getValue() {
		return value;
	}

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		id = json.optString("id", null);
		name = json.optString("name", null);
		icon = json.optString("icon", null);
		value = json.optLong("value");
	}
}
