// Part of the stand-in for the SDK's own server (see SdkServer): friends and friend invitations, and
// what a profile lists of a user: the games they play and the topics they wrote.
// Tables: friends {user_id, friend_id} (a row each way), friend_requests {from_id, to_id},
// user_games {user_id, image_url, url}, topics {topic_id, user_id, ...} (answered as TopicPaths renders them).
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Failure;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class FriendPaths {

	static void register(SdkServer server) {
		final Store store = server.store;
		server.addPath("user/friend/status", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String me = call.param("user_id");
				String other = call.param("target_id");
				int state = 0;
				if (me.equals(other) || request(store, other, me) != null) {
					state = 3;
				} else if (friendRow(store, me, other) != null) {
					state = 1;
				} else if (request(store, me, other) != null) {
					state = 2;
				}
				return new JSONObject().put("state", state);
			}
		});
		server.addPath("user/friend/invite", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String me = call.user().getString("user_id");
				String other = existing(store, call.param("user_id")).getString("user_id");
				if (me.equals(other) || friendRow(store, me, other) != null || request(store, me, other) != null) {
					throw new Failure(SdkServer.ALREADY_EXISTS, "already friends or invited");
				}
				store.insert("friend_requests", new JSONObject().put("from_id", me).put("to_id", other));
				return null;
			}
		});
		server.addPath("user/friend/accept", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject me = call.user();
				JSONObject invitation = request(store, call.param("user_id"), me.getString("user_id"));
				if (invitation == null) {
					throw new Failure(SdkServer.NOT_FOUND, "no such invitation");
				}
				store.table("friend_requests").remove(invitation);
				JSONObject other = existing(store, invitation.getString("from_id"));
				store.insert("friends", new JSONObject().put("user_id", me.get("user_id")).put("friend_id", other.get("user_id")));
				store.insert("friends", new JSONObject().put("user_id", other.get("user_id")).put("friend_id", me.get("user_id")));
				return null;
			}
		});
		server.addPath("user/friend/delete", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject me = call.user();
				JSONObject other = existing(store, call.param("user_id"));
				JSONObject row = friendRow(store, me.getString("user_id"), other.getString("user_id"));
				if (row == null) {
					throw new Failure(SdkServer.NOT_FOUND, "not friends");
				}
				store.table("friends").remove(row);
				store.table("friends").remove(friendRow(store, other.getString("user_id"), me.getString("user_id")));
				return null;
			}
		});
		server.addPath("user/friend/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return users(store, store.findAll("friends", "user_id", call.param("user_id")), "friend_id");
			}
		});
		server.addPath("user/friend/requests", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return users(store, store.findAll("friend_requests", "to_id", call.user().getString("user_id")), "from_id");
			}
		});
		server.addPath("user/game/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> games = store.findAll("user_games", "user_id", call.param("user_id"));
				return Store.page(games, 0, games.size(), "games");
			}
		});
		server.addPath("user/topic/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> topics = new ArrayList<JSONObject>();
				for (JSONObject topic : store.findAll("topics", "user_id", call.param("user_id"))) {
					topics.add(TopicPaths.render(store, call, topic));
				}
				return Store.page(topics, 0, topics.size(), "topics");
			}
		});
	}

	private static JSONObject existing(Store store, String userId) throws Failure {
		JSONObject user = store.find("users", "user_id", userId);
		if (user == null) {
			throw new Failure(SdkServer.NOT_FOUND, "no such user");
		}
		return user;
	}

	private static JSONObject friendRow(Store store, String userId, String friendId) {
		for (JSONObject row : store.findAll("friends", "user_id", userId)) {
			if (friendId.equals(row.optString("friend_id"))) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject request(Store store, String fromId, String toId) {
		for (JSONObject row : store.findAll("friend_requests", "from_id", fromId)) {
			if (toId.equals(row.optString("to_id"))) {
				return row;
			}
		}
		return null;
	}

	/** The profiles of the users the rows name in field. */
	private static JSONObject users(Store store, List<JSONObject> rows, String field) throws Exception {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			users.add(AccountPaths.profile(store, store.find("users", "user_id", row.getString(field))));
		}
		return Store.page(users, 0, users.size(), "users");
	}
}
