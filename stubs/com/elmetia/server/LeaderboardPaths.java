// Part of the stand-in for the SDK's own server (see SdkServer): leaderboards. Table scores
// {leaderboard_id, user_id, score} keeps each user's best score; table friends {user_id, friend_id}
// holds friendships either way. A board ranks by score, highest first; "list/last" answers the
// current (only) period, like "list". Pages take cursor/count or pageindex/pagesize.
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class LeaderboardPaths {

	static void register(SdkServer server) {
		final Store store = server.store;
		Path users = new Path() {
			public JSONObject answer(Call call) throws Exception {
				return board(store, call, null, call.opt("user_id"));
			}
		};
		server.addPath("leaderboard/users/list", users);
		server.addPath("leaderboard/users/list/last", users);
		Path friends = new Path() {
			public JSONObject answer(Call call) throws Exception {
				String userId = call.user().getString("user_id");
				Set<String> members = new HashSet<String>();
				members.add(userId);
				for (JSONObject row : store.table("friends")) {
					if (userId.equals(row.getString("user_id"))) {
						members.add(row.getString("friend_id"));
					} else if (userId.equals(row.getString("friend_id"))) {
						members.add(row.getString("user_id"));
					}
				}
				return board(store, call, members, userId);
			}
		};
		server.addPath("leaderboard/friends/list", friends);
		server.addPath("leaderboard/friends/list/last", friends);
		server.addPath("leaderboard/score/submit", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String userId = call.user().getString("user_id");
				String boardId = call.param("leaderboard_id");
				long score = Long.parseLong(call.param("scores"));
				JSONObject best = null;
				for (JSONObject row : store.findAll("scores", "leaderboard_id", boardId)) {
					if (userId.equals(row.getString("user_id"))) {
						best = row;
					}
				}
				if (best == null) {
					store.insert("scores", new JSONObject().put("leaderboard_id", boardId).put("user_id", userId).put("score", score));
				} else if (score > best.getLong("score")) {
					best.put("score", score);
				}
				Set<String> me = new HashSet<String>();
				me.add(userId);
				return board(store, call, me, userId);
			}
		});
	}

	/** The page of the board's ranking (of members only, when given) and the user's place on it. */
	private static JSONObject board(Store store, Call call, Set<String> members, String userId) throws Exception {
		String boardId = call.param("leaderboard_id");
		List<JSONObject> ranking = new ArrayList<JSONObject>();
		for (JSONObject row : store.findAll("scores", "leaderboard_id", boardId)) {
			if (members == null || members.contains(row.getString("user_id"))) {
				JSONObject user = store.find("users", "user_id", row.getString("user_id"));
				ranking.add(new JSONObject().put("user_id", row.getString("user_id"))
						.put("nickname", user.optString("nickname")).put("score", row.getLong("score")));
			}
		}
		Collections.sort(ranking, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("score"), a.optLong("score"));
			}
		});
		JSONObject page;
		if (call.opt("cursor") != null) {
			page = Store.page(ranking, call.intParam("cursor", 0), call.intParam("count", 20), "items");
		} else {
			int size = call.intParam("pagesize", 20);
			page = Store.page(ranking, call.intParam("pageindex", 0) * size, size, "items");
		}
		for (int i = 0; i < ranking.size(); i++) {
			JSONObject entry = ranking.get(i).put("rank", i + 1);
			if (entry.getString("user_id").equals(userId)) {
				page.put("my_rank", i + 1).put("my_score", entry.getLong("score"));
			}
		}
		return page.put("leaderboard_id", boardId);
	}
}
