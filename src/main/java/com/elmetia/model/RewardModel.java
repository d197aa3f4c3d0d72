package com.elmetia.model;

import com.elmetia.open.KTRewardItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A reward the server answers: for a share, whether it was given; for a topic, whether it may be
 * claimed (then confirmed by its id). Items are what it gives; time the seconds left to claim it (-1: no limit).
 */
public class RewardModel extends GameModel {
	public String rewardId;
	public boolean rewarded;
	public boolean claimable;
	public ArrayList<KTRewardItem> items = new ArrayList<KTRewardItem>();
	public long time;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		rewardId = json.optString("reward_id", null);
		rewarded = json.optBoolean("rewarded");
		claimable = json.optBoolean("claimable");
		time = json.optLong("time", -1);
		items.clear();
		JSONArray array = json.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			KTRewardItem item = new KTRewardItem();
			item.fromJSON(array.optJSONObject(i), extra);
			items.add(item);
		}
	}
}
