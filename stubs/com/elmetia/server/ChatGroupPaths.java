// Part of the stand-in for the SDK's own server (see SdkServer): the games' group chats. Table
// chat_groups {game_code, group_key} holds each game's chat group (the chat service's encrypted
// group id), as the game's server registered it.
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONObject;

final class ChatGroupPaths {

	static void register(SdkServer server) {
		final Store store = server.store;
		server.addPath("chat/group/key", new Path() {
			public JSONObject answer(Call call) throws Exception {
				call.user();
				String gameCode = call.param("game_code");
				JSONObject keys = new JSONObject();
				JSONObject group = store.find("chat_groups", "game_code", gameCode);
				if (group != null) {
					keys.put(gameCode, group.getString("group_key"));
				}
				return new JSONObject().put("chat_group_key", keys);
			}
		});
	}
}
