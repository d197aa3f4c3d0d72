package com.elmetia.chat.api;

import com.elmetia.core.ApiUrls;
import com.elmetia.network.requests.NetRequests;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

/** The game's group chats on the SDK's server. */
public class ChatGroupApi {

	/**
	 * The chat group of a game code, for the logged-in user: answers the reply's data,
	 * {"chat_group_key": {gameCode: groupId}} (no entry when the game has no group chat).
	 */
	public static int requestGroupKey(String gameCode, KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("chat/group/key"), true, listener);
		request.addParameter("game_code", gameCode);
		return NetRequests.sendRequest(request);
	}
}
