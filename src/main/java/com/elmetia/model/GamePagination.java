package com.elmetia.model;

import android.text.TextUtils;

import com.elmetia.open.KTLeaderboardPaginator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of models parsed from one JSON array of a reply: the array named by key ("items" when the key
 * is empty), each element into a new instance of the model class; "total" counts every page.
 */
public class GamePagination extends GameModel {
	private final String key;
	private final Class<? extends GameModel> modelClass;
	private final ArrayList<GameModel> models = new ArrayList<GameModel>();
	private JSONObject page = new JSONObject();

	public GamePagination(String key, Class<? extends GameModel> modelClass) {
		this.key = key;
		this.modelClass = modelClass;
	}

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		page = json;
		models.clear();
		JSONArray array = json.optJSONArray(TextUtils.isEmpty(key) ? "items" : key);
		try {
			for (int i = 0; array != null && i < array.length(); i++) {
				GameModel model = modelClass.newInstance();
				model.fromJSON(array.optJSONObject(i), extra);
				models.add(model);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public ArrayList<GameModel> getModels() {
		return models;
	}

	/** How many models this page holds. */
	public int getListSize() {
		return models.size();
	}

	public int getTotalCount() {
		return page.optInt("total");
	}

	/** The page as a leaderboard page (its models are LeaderboardEntry). */
	public KTLeaderboardPaginator getPaginator() {
		KTLeaderboardPaginator paginator = new KTLeaderboardPaginator();
		paginator.leaderboardId = page.optString("leaderboard_id", null);
		paginator.total = getTotalCount();
		paginator.myRank = page.optInt("my_rank");
		paginator.myScore = page.optLong("my_score");
		for (GameModel model : models) {
			paginator.users.add((LeaderboardEntry) model);
		}
		return paginator;
	}

	/** Whether the reply names id among its "ids" (e.g. the messages whose rewards a claim gave). */
	public boolean containsId(String id) {
		JSONArray ids = page.optJSONArray("ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}
}
