/*
 * Forwards each chat call to a plug-in found by scanning KTPluginExecutor.plugins(context) for one
 * whose category is "chat". run packs its alternating keys and values into a HashMap and calls
 * KTPluginExecutor.execute with the action's name; the getters cast or convert what comes back.
 * The lookup repeats on every call, and when no chat plug-in is registered, null is passed as the
 * plug-in; isAvailable tells whether one exists.
 */
package com.elmetia.chat;

import android.content.Context;

import com.elmetia.res.R;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.HashMap;

/**
 * The SDK's door to the registry's chat plug-in (the one of category "chat"): each call runs the
 * plug-in's action of its name; results come as kt.chat.* notifications.
 */
public class KTChat {

	private static KTPlugin plugin(Context context) {
		// When several plug-ins report "chat", the first in the executor's list wins.
		for (KTPlugin plugin : KTPluginExecutor.plugins(context)) {
			if ("chat".equals(plugin.getCategory(context))) {
				return plugin;
			}
		}
		return null;
	}

	private static Object run(Context context, String action, Object... keysAndValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Arguments must come in pairs, each key a String at an even index: ("username", id,
		// "password", pw) gives two entries, while an odd count throws
		// ArrayIndexOutOfBoundsException on reading i + 1. A repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return KTPluginExecutor.execute(context, plugin(context), action, params, null);
	}

	private static int number(Object result) {
		// Anything but an Integer, null included, counts as 0, so loginStatus, unreadMessageCount
		// and talkingPower read 0 when the plug-in answers nothing.
		return result instanceof Integer ? (Integer) result : 0;
	}

	public static boolean isAvailable(Context context) {
		return plugin(context) != null;
	}

	/** Starts the chat plug-in with the app's configured key (kt_chat_app_key, encrypted). */
	public static void init(Context context) {
		KTChatConfig config = new KTChatConfig();
		// The key is read from the string resources on each init call.
		config.appKey = context.getString(R.string.kt_chat_app_key);
		run(context, "initWithConfig", "config", config);
	}

	public static void login(Context context, String userId, String password) {
		run(context, "login", "username", userId, "password", password);
	}

	public static void logout(Context context) {
		run(context, "logout");
	}

	/** 1 logged in, 0 not. */
	public static int loginStatus(Context context) {
		return number(run(context, "loginStatus"));
	}

	public static KTChatUser currentLoginUser(Context context) {
		// A null result passes through the cast; any other result that is not a KTChatUser throws
		// ClassCastException.
		return (KTChatUser) run(context, "currentLoginUser");
	}

	public static void requestUserInfo(Context context, KTChatUser user) {
		run(context, "requestUserInfo", "user", user);
	}

	/** The conversation's latest page; refresh adds the page before the oldest loaded. */
	public static void requestMessages(Context context, KTChatTarget target, boolean refresh) {
		run(context, "requestMessages", "target", target, "refresh", refresh);
	}

	public static void sendMessage(Context context, KTChatMessage message) {
		run(context, "sendMessage", "message", message);
	}

	public static void deleteMessage(Context context, KTChatMessage message) {
		run(context, "deleteMessage", "message", message);
	}

	public static void markMessageAsRead(Context context, KTChatMessage message) {
		run(context, "markMessageAsRead", "message", message);
	}

	public static void markMessagesAsRead(Context context, KTChatTarget target) {
		run(context, "markMessagesAsRead", "target", target);
	}

	public static int unreadMessageCount(Context context, KTChatTarget target) {
		return number(run(context, "unreadMessageCount", "target", target));
	}

	public static void deactivateSession(Context context, KTChatTarget target) {
		run(context, "deactivateSession", "target", target);
	}

	public static void downloadMessage(Context context, KTChatMessage message) {
		run(context, "downloadMessage", "message", message);
	}

	public static void requestGroupInfo(Context context, String groupId, boolean forceRequest) {
		run(context, "requestGroupInfo", "groupID", groupId, "forceRequest", forceRequest);
	}

	public static void blockUser(Context context, KTChatUser user) {
		run(context, "blockUser", "user", user);
	}

	public static void playMessage(Context context, KTChatMessage message) {
		run(context, "playMessage", "message", message);
	}

	public static void stopPlay(Context context) {
		run(context, "stopPlay");
	}

	public static void startTalk(Context context, KTChatTarget target, int whineMode, boolean realtime,
			int maxDuration) {
		// The four settings go to the plug-in as they are, under these names.
		run(context, "startTalk", "target", target, "whineMode", whineMode, "realtime", realtime,
				"maxDuration", maxDuration);
	}

	public static void stopTalk(Context context) {
		run(context, "stopTalk");
	}

	/** The microphone's loudness while talking, 0..100. */
	public static int talkingPower(Context context) {
		return number(run(context, "talkingPower"));
	}
}
