// Part of the stand-in for the SDK's own server (see SdkServer): the community's topics. Tables (rows as runs
// put them in, ids as strings or numbers): categories {category_id, name}; topics {topic_id, category_id, user_id,
// title, content, time, stick, hidden, share_url, image_urls, hide_scroll_hint}; announcements {announcement_id,
// category_id, title, content, url}; replies {reply_id, topic_id, user_id, content, time}; topic_likes and
// favorites {topic_id, user_id}; reply_likes {reply_id, user_id}; reports {type, report_id, reason, user_id};
// a topic's "reward" {items, time} (see RewardPaths) is left out for a caller who has confirmed it. Counts and the
// caller's likes and favourites are worked out per answer.
// Only a topic's or reply's author may edit, hide or delete it. Lists are newest first.
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Failure;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class TopicPaths {
	static final int NOT_ALLOWED = 1101;

	static void register(SdkServer server) {
		final Store store = server.store;
		server.addPath("topic/category/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return new JSONObject().put("categories", new JSONArray(store.table("categories")));
			}
		});
		server.addPath("topic/stick/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> topics = new ArrayList<JSONObject>();
				for (JSONObject topic : visibleTopics(store, call)) {
					if (topic.optBoolean("stick")) {
						topics.add(render(store, call, topic));
					}
				}
				return page(call, topics, "topics");
			}
		});
		server.addPath("topic/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject notice : store.table("announcements")) {
					if (inCategory(call, notice)) {
						rows.add(new JSONObject(notice.toString()).put("type", "announcement"));
					}
				}
				for (JSONObject topic : visibleTopics(store, call)) {
					if (!topic.optBoolean("stick")) {
						rows.add(render(store, call, topic).put("type", "topic"));
					}
				}
				return page(call, rows, "topics");
			}
		});
		server.addPath("topic/summary", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONArray summaries = new JSONArray();
				for (String id : call.param("topic_ids").split(",")) {
					JSONObject topic = store.find("topics", "topic_id", id);
					if (topic != null) {
						JSONObject full = render(store, call, topic);
						JSONObject summary = new JSONObject().put("topic_id", topic.get("topic_id"));
						for (String key : new String[] {"reply_count", "like_count", "liked", "favorite_count", "favorited"}) {
							summary.put(key, full.get(key));
						}
						summaries.put(summary);
					}
				}
				return new JSONObject().put("summaries", summaries);
			}
		});
		server.addPath("topic/detail", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return render(store, call, topic(store, call));
			}
		});
		server.addPath("topic/reply/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> replies = new ArrayList<JSONObject>();
				for (JSONObject reply : store.findAll("replies", "topic_id", topic(store, call).get("topic_id"))) {
					replies.add(renderReply(store, call, reply));
				}
				return page(call, replies, "replies");
			}
		});
		server.addPath("topic/reply/create", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject reply = new JSONObject().put("reply_id", store.newId()).put("topic_id", topic(store, call).get("topic_id"))
						.put("user_id", call.user().get("user_id")).put("content", call.param("content"))
						.put("time", System.currentTimeMillis() / 1000);
				return renderReply(store, call, store.insert("replies", reply));
			}
		});
		server.addPath("topic/reply/delete", new Path() {
			public JSONObject answer(Call call) throws Exception {
				store.table("replies").remove(own(call, reply(store, call)));
				return null;
			}
		});
		server.addPath("topic/reply/like", new Mark(store, "reply_likes", "reply_id", true));
		server.addPath("topic/reply/unlike", new Mark(store, "reply_likes", "reply_id", false));
		server.addPath("topic/like", new Mark(store, "topic_likes", "topic_id", true));
		server.addPath("topic/unlike", new Mark(store, "topic_likes", "topic_id", false));
		server.addPath("topic/favorite", new Mark(store, "favorites", "topic_id", true));
		server.addPath("topic/unfavorite", new Mark(store, "favorites", "topic_id", false));
		server.addPath("topic/edit", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return render(store, call, own(call, topic(store, call)).put("content", call.param("content")));
			}
		});
		server.addPath("topic/hide", new Path() {
			public JSONObject answer(Call call) throws Exception {
				own(call, topic(store, call)).put("hidden", true);
				return null;
			}
		});
		server.addPath("topic/delete", new Path() {
			public JSONObject answer(Call call) throws Exception {
				store.table("topics").remove(own(call, topic(store, call)));
				return null;
			}
		});
		server.addPath("topic/report", new Path() {
			public JSONObject answer(Call call) throws Exception {
				store.insert("reports", new JSONObject().put("type", call.param("type")).put("report_id", call.param("report_id"))
						.put("reason", call.param("reason")).put("user_id", call.user().get("user_id")));
				return null;
			}
		});
	}

	/** Adds (on) or removes the caller's row {key: the call's key, user_id} of a table of marks. */
	static class Mark implements Path {
		final Store store;
		final String table, key;
		final boolean on;

		Mark(Store store, String table, String key, boolean on) {
			this.store = store;
			this.table = table;
			this.key = key;
			this.on = on;
		}

		public JSONObject answer(Call call) throws Exception {
			if ("reply_id".equals(key)) {
				reply(store, call);
			} else {
				topic(store, call);
			}
			String userId = call.user().getString("user_id");
			JSONObject mark = find(store, table, key, call.param(key), userId);
			if (on && mark == null) {
				store.insert(table, new JSONObject().put(key, call.param(key)).put("user_id", userId));
			} else if (!on && mark != null) {
				store.table(table).remove(mark);
			}
			return null;
		}
	}

	private static JSONObject find(Store store, String table, String key, Object id, String userId) {
		for (JSONObject row : store.findAll(table, key, id)) {
			if (row.optString("user_id").equals(userId)) {
				return row;
			}
		}
		return null;
	}

	private static String callerId(Call call) {
		try {
			return call.user().getString("user_id");
		} catch (Exception notLoggedIn) {
			return null;
		}
	}

	private static boolean inCategory(Call call, JSONObject row) {
		int category = call.intParam("category_id", 0);
		return category == 0 || row.optInt("category_id") == category;
	}

	private static List<JSONObject> visibleTopics(Store store, Call call) {
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (JSONObject topic : store.table("topics")) {
			if (!topic.optBoolean("hidden") && inCategory(call, topic)) {
				topics.add(0, topic);
			}
		}
		return topics;
	}

	private static JSONObject page(Call call, List<JSONObject> rows, String key) throws Exception {
		int size = call.intParam("pagesize", 20);
		return Store.page(rows, call.intParam("pageindex", 0) * size, size, key);
	}

	private static JSONObject topic(Store store, Call call) throws Exception {
		JSONObject topic = store.find("topics", "topic_id", call.param("topic_id"));
		if (topic == null || topic.optBoolean("hidden")) {
			throw new Failure(SdkServer.NOT_FOUND, "no such topic");
		}
		return topic;
	}

	private static JSONObject reply(Store store, Call call) throws Exception {
		JSONObject reply = store.find("replies", "reply_id", call.param("reply_id"));
		if (reply == null) {
			throw new Failure(SdkServer.NOT_FOUND, "no such reply");
		}
		return reply;
	}

	private static JSONObject own(Call call, JSONObject row) throws Exception {
		if (!row.optString("user_id").equals(call.user().getString("user_id"))) {
			throw new Failure(NOT_ALLOWED, "only its author may do that");
		}
		return row;
	}

	private static JSONObject author(Store store, JSONObject row) throws Exception {
		JSONObject user = store.find("users", "user_id", row.optString("user_id"));
		return user == null ? null : AccountPaths.profile(store, user);
	}

	/** The topic as topic paths answer it: with its author, counts and the caller's marks. */
	static JSONObject render(Store store, Call call, JSONObject topic) throws Exception {
		Object id = topic.get("topic_id");
		String me = callerId(call);
		JSONObject answer = new JSONObject(topic.toString()).put("user", author(store, topic))
				.put("reply_count", store.findAll("replies", "topic_id", id).size())
				.put("like_count", store.findAll("topic_likes", "topic_id", id).size())
				.put("liked", find(store, "topic_likes", "topic_id", id, me) != null)
				.put("favorite_count", store.findAll("favorites", "topic_id", id).size())
				.put("favorited", find(store, "favorites", "topic_id", id, me) != null);
		for (JSONObject offer : store.findAll("topic_rewards", "topic_id", id)) {
			if (offer.optString("user_id").equals(me) && offer.optBoolean("confirmed")) {
				answer.remove("reward");
			}
		}
		return answer;
	}

	private static JSONObject renderReply(Store store, Call call, JSONObject reply) throws Exception {
		Object id = reply.get("reply_id");
		return new JSONObject(reply.toString()).put("user", author(store, reply))
				.put("like_count", store.findAll("reply_likes", "reply_id", id).size())
				.put("liked", find(store, "reply_likes", "reply_id", id, callerId(call)) != null);
	}
}
