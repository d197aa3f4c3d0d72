/*
 * Sends session start and stop and named events as POST requests to the SDK's analytics paths,
 * each carrying the app key. The requests are built through NetRequests with no login and no
 * listener, so no reply is handled here.
 */
package com.lanvotec.analytics;

import android.content.Context;

import com.elmetia.core.ApiUrls;
import com.elmetia.network.requests.NetRequests;
import com.lanvotec.net.KTNetRequest;

import org.json.JSONObject;

import java.util.Map;

/** Reports sessions and events to the SDK's server under an analytics app key. */
public class AnalyticsAgent {

	public static void startSession(Context context, String appKey) {
		session(appKey, "start");
	}

	public static void stopSession(Context context, String appKey) {
		session(appKey, "stop");
	}

	public static void logEvent(Context context, String appKey, String event, Map<String, String> parameters) {
		KTNetRequest request = create("analytics/event", appKey);
		request.addParameter("event", event);
		if (parameters != null) {
			// The whole map is sent as one JSON text in the parameters field; a null map leaves
			// the field out.
			request.addParameter("parameters", new JSONObject(parameters).toString());
		}
		NetRequests.sendRequest(request);
	}

	private static void session(String appKey, String action) {
		KTNetRequest request = create("analytics/session", appKey);
		request.addParameter("action", action);
		NetRequests.sendRequest(request);
	}

	private static KTNetRequest create(String path, String appKey) {
		// false means no login is needed, and the null listener means the reply reaches nothing.
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl(path), false, null);
		request.addParameter("appkey", appKey);
		request.setHttpMethod(KTNetRequest.POST);
		return request;
	}
}
