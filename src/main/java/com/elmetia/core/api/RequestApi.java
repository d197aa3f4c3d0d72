package com.elmetia.core.api;

import com.elmetia.core.ApiUrls;
import com.elmetia.model.BaseResult;
import com.elmetia.model.GamePagination;
import com.elmetia.model.RewardModel;
import com.elmetia.network.requests.NetRequests;
import com.elmetia.open.KTRewardItem;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

/** The logged-in player's rewards: an inbox message's, a share's and a topic's. */
public class RequestApi {

	/** Claims the rewards of the message: the reply names the claimed message ids and their reward items. */
	public static int claimReward(String messageId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("reward/message/claim"), true, listener);
		request.addParameter("message_id", messageId);
		request.setHttpMethod(KTNetRequest.POST);
		request.setSuccessObject(new GamePagination("rewards", KTRewardItem.class));
		return NetRequests.sendRequest(request);
	}

	/** Asks for the reward of a share logged under event (a RewardModel, rewarded or not). */
	public static int requestShareReward(String event, KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("reward/share"), true, listener);
		request.addParameter("event", event);
		request.setHttpMethod(KTNetRequest.POST);
		request.setSuccessClass(RewardModel.class);
		return NetRequests.sendRequest(request);
	}

	/** Asks for the reward of the topic (a RewardModel, claimable or not). */
	public static int requestReward(String topicId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("reward/topic/request"), true, listener);
		request.addParameter("topic_id", topicId);
		request.setHttpMethod(KTNetRequest.POST);
		request.setSuccessClass(RewardModel.class);
		return NetRequests.sendRequest(request);
	}

	/** Takes the claimable reward that requestReward answered. */
	public static int confirmReward(String rewardId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("reward/topic/confirm"), true, listener);
		request.addParameter("reward_id", rewardId);
		request.setHttpMethod(KTNetRequest.POST);
		request.setSuccessClass(BaseResult.class);
		return NetRequests.sendRequest(request);
	}
}
