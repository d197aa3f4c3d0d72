package com.elmetia.community.api;

import com.elmetia.core.ApiUrls;
import com.elmetia.model.GamePagination;
import com.elmetia.model.Reply;
import com.elmetia.model.Topic;
import com.elmetia.network.requests.NetRequests;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

/** One topic: its detail, its replies and what the player does to either. Each call returns the request's id. */
public class TopicApi {

	/** The topic (a Topic). */
	public static int getTopic(long topicId, KTNetRequestListener listener) {
		KTNetRequest request = create("topic/detail", false, listener, "topic_id", topicId);
		request.setSuccessClass(Topic.class);
		return NetRequests.sendRequest(request);
	}

	/**
	 * A page of the topic's replies (Reply), written between since and until (seconds since 1970, 0 for
	 * no bound); order 0 lists the oldest first, 1 the newest first.
	 */
	public static int getReplies(long topicId, int pageIndex, int pageSize, long since, long until, int order,
			KTNetRequestListener listener) {
		KTNetRequest request = create("topic/reply/list", false, listener, "topic_id", topicId, "pageindex", pageIndex,
				"pagesize", pageSize, "since", since, "until", until, "order", order);
		request.setSuccessObject(new GamePagination("replies", Reply.class));
		return NetRequests.sendRequest(request);
	}

	/** Writes a reply (the new Reply). */
	public static int createReply(long topicId, String content, KTNetRequestListener listener) {
		KTNetRequest request = post("topic/reply/create", listener, "topic_id", topicId, "content", content);
		request.setSuccessClass(Reply.class);
		return NetRequests.sendRequest(request);
	}

	public static int likeReply(long replyId, long topicId, KTNetRequestListener listener) {
		return NetRequests.sendRequest(post("topic/reply/like", listener, "reply_id", replyId, "topic_id", topicId));
	}

	public static int unlikeReply(long replyId, long topicId, KTNetRequestListener listener) {
		return NetRequests.sendRequest(post("topic/reply/unlike", listener, "reply_id", replyId, "topic_id", topicId));
	}

	public static int deleteReply(long topicId, long replyId, KTNetRequestListener listener) {
		return NetRequests.sendRequest(post("topic/reply/delete", listener, "topic_id", topicId, "reply_id", replyId));
	}

	/** action: "like", "unlike", "favorite", "unfavorite", "delete" or "hide". */
	public static int topicAction(String action, long topicId, KTNetRequestListener listener) {
		return NetRequests.sendRequest(post("topic/" + action, listener, "topic_id", topicId));
	}

	/** Replaces the topic's content (the topic as now kept). */
	public static int editTopic(long topicId, String content, KTNetRequestListener listener) {
		KTNetRequest request = post("topic/edit", listener, "topic_id", topicId, "content", content);
		request.setSuccessClass(Topic.class);
		return NetRequests.sendRequest(request);
	}

	/** Reports a topic or a reply (type "reportTopic" or "reportTopicReply") with the player's reason. */
	public static int report(String type, long reportId, String reason, KTNetRequestListener listener) {
		return NetRequests.sendRequest(post("topic/report", listener, "type", type, "report_id", reportId, "reason", reason));
	}

	private static KTNetRequest post(String path, KTNetRequestListener listener, Object... parameters) {
		KTNetRequest request = create(path, true, listener, parameters);
		request.setHttpMethod(KTNetRequest.POST);
		return request;
	}

	static KTNetRequest create(String path, boolean needsLogin, KTNetRequestListener listener, Object... parameters) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl(path), needsLogin, listener);
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter((String) parameters[i], parameters[i + 1]);
		}
		return request;
	}
}
