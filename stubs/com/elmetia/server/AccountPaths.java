// Part of the stand-in for the SDK's own server (see SdkServer): accounts, SMS codes, profiles, likers,
// favourite topics, avatars and the privacy policy. Passwords arrive encoded (hex SHA-256) and are kept so.
// Tables: users, sms, mails, platform_logins, likes {user_id, liker_id}, topics, favorites
// {user_id, topic_id}, friends (see FriendPaths), avatars {user_id, data}, privacy_policy. A user's counts
// are worked out per answer.
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Failure;
import com.elmetia.server.SdkServer.Files;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class AccountPaths {
	private static final SecureRandom random = new SecureRandom();

	static void register(SdkServer server) {
		final Store store = server.store;
		final String base = server.getBaseUrl();
		server.addPath("user/account/register_by_nickname", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String username = call.param("username");
				unique(store, "username", username);
				JSONObject user = newUser(store).put("username", username).put("nickname", username)
						.put("login_id", username).put("password", call.param("password"));
				return login(store, user);
			}
		});
		server.addPath("user/account/login_by_nickname", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return login(store, checkPassword(store.find("users", "username", call.param("username")), call.param("password")));
			}
		});
		server.addPath("user/account/register_by_sns", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String snsId = call.param("snstype") + ":" + call.param("sns_user_id");
				unique(store, "sns_id", snsId);
				return login(store, newUser(store).put("sns_id", snsId).put("login_id", snsId).put("nickname", call.param("nickname")));
			}
		});
		server.addPath("user/account/login_by_sns", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return login(store, existing(store.find("users", "sns_id", call.param("snstype") + ":" + call.param("sns_user_id"))));
			}
		});
		server.addPath("user/account/login_register_by_sns", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String snsId = call.param("snstype") + ":" + call.param("sns_user_id");
				JSONObject user = store.find("users", "sns_id", snsId);
				return login(store, user != null ? user : newUser(store).put("sns_id", snsId).put("login_id", snsId));
			}
		});
		server.addPath("user/account/login_by_game", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String gameUserId = call.param("login_user_id");
				JSONObject user = store.find("users", "game_user_id", gameUserId);
				return login(store, user != null ? user : newUser(store).put("game_user_id", gameUserId));
			}
		});
		server.addPath("service/sms/verifycode", new Path() {
			public JSONObject answer(Call call) throws Exception {
				String code = String.format("%06d", random.nextInt(1000000));
				store.insert("sms", new JSONObject().put("phone", phone(call)).put("action", call.param("action")).put("verifycode", code));
				return null;
			}
		});
		server.addPath("user/account/register_by_phone", new Path() {
			public JSONObject answer(Call call) throws Exception {
				useCode(store, call);
				unique(store, "phone", phone(call));
				return login(store, newUser(store).put("phone", phone(call)).put("login_id", phone(call))
						.put("phone_number", call.param("phone_number")).put("password", call.param("password")));
			}
		});
		server.addPath("user/account/login_by_phone", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return login(store, checkPassword(store.find("users", "phone", phone(call)), call.param("password")));
			}
		});
		server.addPath("user/account/bind_phone", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject user = call.user();
				useCode(store, call);
				unique(store, "phone", phone(call));
				user.put("phone", phone(call)).put("phone_number", call.param("phone_number")).put("password", call.param("password"));
				return login(store, user);
			}
		});
		server.addPath("user/account/resetpwd_by_sms_verifycode", new Path() {
			public JSONObject answer(Call call) throws Exception {
				useCode(store, call);
				existing(store.find("users", "phone", phone(call))).put("password", call.param("newpassword"));
				return null;
			}
		});
		server.addPath("user/account/resetpwd", new Path() {
			public JSONObject answer(Call call) throws Exception {
				checkPassword(call.user(), call.param("password")).put("password", call.param("newpassword"));
				return null;
			}
		});
		server.addPath("user/account/forgetpwd", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject user = existing(store.find("users", "email", call.param("email")));
				store.insert("mails", new JSONObject().put("to", user.getString("email")).put("subject", "password reset")
						.put("user_id", user.getString("user_id")));
				return new JSONObject().put("email", user.getString("email"));
			}
		});
		server.addPath("user/account/login_by_platform_game_query", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject code = existing(store.find("platform_logins", "platform_login_code", call.param("platform_login_code")));
				JSONArray users = new JSONArray();
				JSONArray ids = code.getJSONArray("user_ids");
				for (int i = 0; i < ids.length(); i++) {
					users.put(profile(store, store.find("users", "user_id", ids.getString(i))));
				}
				code.put("select_token", UUID.randomUUID().toString());
				return new JSONObject().put("select_token", code.getString("select_token")).put("users", users);
			}
		});
		server.addPath("user/account/login_by_platform_game_access", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject code = existing(store.find("platform_logins", "platform_login_code", call.param("platform_login_code")));
				if (!call.param("select_token").equals(code.optString("select_token"))) {
					throw new Failure(SdkServer.WRONG_VERIFY_CODE, "wrong select token");
				}
				String userId = code.getJSONArray("user_ids").getString(call.intParam("select_index", 0));
				return login(store, store.find("users", "user_id", userId));
			}
		});
		server.addPath("user/account/profile", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return profile(store, existing(store.find("users", "user_id", call.param("user_id"))));
			}
		});
		server.addPath("game/user/modify_profile", new Path() {
			public JSONObject answer(Call call) throws Exception {
				return login(store, call.user().put("nickname", call.param("nickname")));
			}
		});
		server.addPath("user/account/modifyprofile", new Path() {
			public JSONObject answer(Call call) throws Exception {
				JSONObject user = call.user().put("city", call.opt("city")).put("email", call.opt("email"))
						.put("gender", call.intParam("gender", 0)).put("nickname", call.opt("platform_nickname"));
				if (call.opt("password") != null) {
					user.put("password", call.opt("password"));
				}
				byte[] head = call.file("headdata");
				if (head != null) {
					String userId = user.getString("user_id");
					store.insert("avatars", new JSONObject().put("user_id", userId).put("data", new String(head, "ISO-8859-1")));
					user.put("headurl", base + "avatars/" + userId);
				}
				return login(store, user);
			}
		});
		server.addPath("user/profile/by_ids", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> users = new ArrayList<JSONObject>();
				for (String id : call.param("ids").split(",")) {
					JSONObject user = store.find("users", "user_id", id);
					if (user != null) {
						users.add(profile(store, user));
					}
				}
				return Store.page(users, 0, users.size(), "users");
			}
		});
		server.addPath("user/liker/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> likers = new ArrayList<JSONObject>();
				for (JSONObject like : store.findAll("likes", "user_id", call.param("user_id"))) {
					likers.add(profile(store, store.find("users", "user_id", like.getString("liker_id"))));
				}
				int size = call.intParam("pagesize", 20);
				return Store.page(likers, call.intParam("pageindex", 0) * size, size, "users");
			}
		});
		server.addPath("user/topicfavorite/list", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> topics = new ArrayList<JSONObject>();
				for (JSONObject favorite : store.findAll("favorites", "user_id", call.param("user_id"))) {
					topics.add(TopicPaths.render(store, call, store.find("topics", "topic_id", favorite.get("topic_id"))));
				}
				return Store.page(topics, call.intParam("cursor", 0), call.intParam("count", 20), "topics");
			}
		});
		server.addFiles("avatars/", new Files() {
			public byte[] answer(String userId) throws Exception {
				List<JSONObject> avatars = store.findAll("avatars", "user_id", userId);
				return avatars.isEmpty() ? null : avatars.get(avatars.size() - 1).getString("data").getBytes("ISO-8859-1");
			}
		});
		server.addPath("user/account/privacypolicy", new Path() {
			public JSONObject answer(Call call) throws Exception {
				List<JSONObject> policies = store.table("privacy_policy");
				if (policies.isEmpty()) {
					throw new Failure(SdkServer.NOT_FOUND, "no privacy policy");
				}
				return policies.get(policies.size() - 1);
			}
		});
	}

	private static JSONObject newUser(Store store) throws Exception {
		return store.insert("users", new JSONObject().put("user_id", store.newId()));
	}

	private static String phone(Call call) throws Failure {
		return call.param("phone_regioncode") + " " + call.param("phone_number");
	}

	private static void unique(Store store, String field, String value) throws Failure {
		if (store.find("users", field, value) != null) {
			throw new Failure(SdkServer.ALREADY_EXISTS, field + " already registered");
		}
	}

	private static JSONObject existing(JSONObject row) throws Failure {
		if (row == null) {
			throw new Failure(SdkServer.NOT_FOUND, "not found");
		}
		return row;
	}

	private static JSONObject checkPassword(JSONObject user, String password) throws Failure {
		if (user == null || !password.equals(user.optString("password", null))) {
			throw new Failure(SdkServer.WRONG_PASSWORD, "wrong account or password");
		}
		return user;
	}

	/** The last code sent to the phone must match; it is used up. */
	private static void useCode(Store store, Call call) throws Exception {
		List<JSONObject> sent = store.findAll("sms", "phone", phone(call));
		JSONObject last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
		if (last == null || !call.param("verifycode").equals(last.getString("verifycode"))) {
			throw new Failure(SdkServer.WRONG_VERIFY_CODE, "wrong verify code");
		}
		store.table("sms").remove(last);
	}

	/** The user's token (made at the first login) goes along with their profile. */
	private static JSONObject login(Store store, JSONObject user) throws Exception {
		if (!user.has("token")) {
			user.put("token", UUID.randomUUID().toString());
		}
		return profile(store, user).put("token", user.getString("token"));
	}

	/** What anyone may see of a user, with the counts of their topics, likers, favourites and friends. */
	static JSONObject profile(Store store, JSONObject user) throws Exception {
		String id = user.getString("user_id");
		JSONObject profile = new JSONObject(user.toString()).put("topic_count", store.findAll("topics", "user_id", id).size())
				.put("like_count", store.findAll("likes", "user_id", id).size())
				.put("favorite_count", store.findAll("favorites", "user_id", id).size())
				.put("friend_count", store.findAll("friends", "user_id", id).size());
		profile.remove("password");
		profile.remove("token");
		return profile;
	}
}
