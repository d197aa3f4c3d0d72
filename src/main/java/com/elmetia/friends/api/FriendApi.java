/*
 * Builds the profile pages' friend and user-list requests over NetRequests: each call makes a
 * KTNetRequest for an ApiUrls path, adds its parameters, names what the reply is parsed into, and
 * sends it. Friend actions share send, which POSTs one user_id. User lists share list, which
 * parses one named array of the reply into a GamePagination of the given model class. The second
 * createRequest argument is true for the POSTs and for getFriendRequests, and false for the reads
 * that name a user.
 */
package com.elmetia.friends.api;

import com.elmetia.core.ApiUrls;
import com.elmetia.model.FriendStatusModel;
import com.elmetia.model.GameInfoModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.GamePagination;
import com.elmetia.model.Topic;
import com.elmetia.model.UserModel;
import com.elmetia.network.requests.NetRequests;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

/** The profile pages' calls: friends and invitations, and the games and topics a user has. Each returns the request's id. */
public class FriendApi {

	public static int getFriendStatus(String userId, String targetId, KTNetRequestListener listener) {
		// Both ids go along, and the reply is parsed into a FriendStatusModel that tells how
		// userId relates to targetId.
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/friend/status"), false, listener);
		request.addParameter("user_id", userId);
		request.addParameter("target_id", targetId);
		request.setSuccessClass(FriendStatusModel.class);
		return NetRequests.sendRequest(request);
	}

	public static int sendFriendInvitation(String userId, KTNetRequestListener listener) {
		return send("user/friend/invite", userId, listener);
	}

	/** Accepts the invitation userId sent. */
	public static int acceptFriend(String userId, KTNetRequestListener listener) {
		return send("user/friend/accept", userId, listener);
	}

	public static int deleteFriend(String userId, KTNetRequestListener listener) {
		return send("user/friend/delete", userId, listener);
	}

	public static int getFriendList(String userId, KTNetRequestListener listener) {
		return list("user/friend/list", userId, "users", UserModel.class, listener);
	}

	/** The logged-in user's invitations from others. */
	public static int getFriendRequests(KTNetRequestListener listener) {
		// Unlike every other call here, this one sends no user_id.
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/friend/requests"), true, listener);
		request.setSuccessObject(new GamePagination("users", UserModel.class));
		return NetRequests.sendRequest(request);
	}

	public static int getUserGames(String userId, KTNetRequestListener listener) {
		return list("user/game/list", userId, "games", GameInfoModel.class, listener);
	}

	public static int getUserTopics(String userId, KTNetRequestListener listener) {
		return list("user/topic/list", userId, "topics", Topic.class, listener);
	}

	private static int send(String path, String userId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl(path), true, listener);
		request.addParameter("user_id", userId);
		request.setHttpMethod(KTNetRequest.POST);
		return NetRequests.sendRequest(request);
	}

	private static int list(String path, String userId, String key, Class<? extends GameModel> model,
			KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl(path), false, listener);
		request.addParameter("user_id", userId);
		// An instance is passed rather than a class because GamePagination takes its key and model
		// class through its constructor. For example, getUserTopics parses the reply's "topics"
		// array into Topic models.
		request.setSuccessObject(new GamePagination(key, model));
		return NetRequests.sendRequest(request);
	}
}
