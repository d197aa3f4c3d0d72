package com.elmetia.community.api;

import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.GamePagination;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;
import com.elmetia.network.requests.NetRequests;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The community's lists: topics of a category (0: every category), stick topics, summaries, categories. */
public class TopicRequests {

	/** A page of the category's stick topics (Topic). */
	public static int requestStickTopics(int categoryId, int pageIndex, int pageSize, KTNetRequestListener listener) {
		KTNetRequest request = TopicApi.create("topic/stick/list", false, listener, "category_id", categoryId,
				"pageindex", pageIndex, "pagesize", pageSize);
		request.setSuccessObject(new GamePagination("topics", Topic.class));
		return NetRequests.sendRequest(request);
	}

	/** A page of the category's list (TopicModel: announcements, then topics); params go along in the query. */
	public static int requestTopicList(int categoryId, int pageIndex, int pageSize, HashMap<String, String> params,
			KTNetRequestListener listener) {
		KTNetRequest request = TopicApi.create("topic/list", false, listener, "category_id", categoryId,
				"pageindex", pageIndex, "pagesize", pageSize);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				request.addParameter(param.getKey(), param.getValue());
			}
		}
		request.setSuccessObject(new GamePagination("topics", TopicModel.class));
		return NetRequests.sendRequest(request);
	}

	/** The current figures (Topic.TopicSummary) of the topics whose ids topicIds joins with commas. */
	public static int requestTopicSummaries(String topicIds, KTNetRequestListener listener) {
		KTNetRequest request = TopicApi.create("topic/summary", false, listener, "topic_ids", topicIds);
		request.setSuccessObject(new GamePagination("summaries", Topic.TopicSummary.class));
		return NetRequests.sendRequest(request);
	}

	/** Fills AnalyticsConfig.categories with the community's categories, then tells listener. */
	public static int requestCategories(final KTNetRequestListener listener) {
		return NetRequests.sendRequest(TopicApi.create("topic/category/list", false, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				JSONArray array = success ? ((JSONObject) result).optJSONArray("categories") : null;
				if (array != null) {
					AnalyticsConfig.categories.clear();
					for (int i = 0; i < array.length(); i++) {
						AnalyticsConfig.CategoryInfo info = new AnalyticsConfig.CategoryInfo();
						info.id = array.optJSONObject(i).optInt("category_id");
						info.name = array.optJSONObject(i).optString("name");
						AnalyticsConfig.categories.add(info);
					}
				}
				if (listener != null) {
					listener.onNetRequestComplete(request, success, result, error);
				}
			}
		}));
	}
}
