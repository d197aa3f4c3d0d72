// Part of the stand-in for the SDK's own server (see SdkServer): rewards. Tables: messages {message_id,
// user_id, rewards [items], status ("2" once claimed)}; share_rewards {user_id, event}, one per share
// reward given; topic_rewards {reward_id, user_id, topic_id, confirmed}, a topic's reward offered to a
// user (the topic row of table topics holds it as "reward" {items, time}). An item is {id, name, icon, value}.
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Failure;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONArray;
import org.json.JSONObject;

final class RewardPaths {

	static void register(SdkServer server) {
		final Store store = server.store;
		// A message's rewards are claimed once: a second claim names no message and gives nothing.
		server.addPath("reward/message/claim", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String userId = call.user().getString("user_id");
				String messageId = call.param("message_id");
				JSONObject message = null;
				for (JSONObject row : store.findAll("messages", "message_id", messageId)) {
					if (userId.equals(row.optString("user_id")) && row.has("rewards")) {
						message = row;
					}
				}
				if (message == null) {
					throw new Failure(SdkServer.NOT_FOUND, "no reward message " + messageId);
				}
				JSONObject reply = new JSONObject().put("ids", new JSONArray()).put("rewards", new JSONArray());
				if (!"2".equals(message.optString("status"))) {
					message.put("status", "2");
					reply.put("ids", new JSONArray().put(messageId)).put("rewards", message.getJSONArray("rewards"));
				}
				return reply;
			}
		});
		// A share reward is given once per user and event.
		server.addPath("reward/share", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String userId = call.user().getString("user_id");
				String event = call.param("event");
				for (JSONObject row : store.findAll("share_rewards", "user_id", userId)) {
					if (event.equals(row.getString("event"))) {
						return new JSONObject().put("rewarded", false);
					}
				}
				store.insert("share_rewards", new JSONObject().put("user_id", userId).put("event", event));
				return new JSONObject().put("rewarded", true);
			}
		});
		// A topic's reward may be claimed by each user until they confirm it.
		server.addPath("reward/topic/request", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String userId = call.user().getString("user_id");
				String topicId = call.param("topic_id");
				JSONObject topic = store.find("topics", "topic_id", topicId);
				JSONObject reward = topic == null ? null : topic.optJSONObject("reward");
				if (reward == null) {
					return new JSONObject().put("claimable", false);
				}
				JSONObject offer = null;
				for (JSONObject row : store.findAll("topic_rewards", "topic_id", topicId)) {
					if (userId.equals(row.getString("user_id"))) {
						offer = row;
					}
				}
				if (offer == null) {
					offer = store.insert("topic_rewards", new JSONObject().put("reward_id", store.newId())
							.put("user_id", userId).put("topic_id", topicId).put("confirmed", false));
				}
				return new JSONObject(reward.toString()).put("reward_id", offer.getString("reward_id"))
						.put("claimable", !offer.getBoolean("confirmed"));
			}
		});
		server.addPath("reward/topic/confirm", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject offer = store.find("topic_rewards", "reward_id", call.param("reward_id"));
				if (offer == null || !offer.getString("user_id").equals(call.user().getString("user_id"))) {
					throw new Failure(SdkServer.NOT_FOUND, "no such reward");
				}
				offer.put("confirmed", true);
				return null;
			}
		});
	}
}
