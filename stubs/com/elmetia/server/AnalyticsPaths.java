// Part of the stand-in for the SDK's own server (see SdkServer): analytics. Keeps every event
// {appkey, event, parameters} and session start or stop {appkey, action} it is sent.
package com.elmetia.server;

import com.elmetia.server.SdkServer.Call;
import com.elmetia.server.SdkServer.Path;

import org.json.JSONObject;

final class AnalyticsPaths {

	static void register(SdkServer server) {
		final Store store = server.store;
		server.addPath("analytics/event", new Path() {
			public JSONObject answer(Call call) throws Exception {
				store.insert("events", new JSONObject().put("appkey", call.param("appkey")).put("event", call.param("event"))
						.put("parameters", call.opt("parameters")));
				return null;
			}
		});
		server.addPath("analytics/session", new Path() {
			public JSONObject answer(Call call) throws Exception {
				store.insert("sessions", new JSONObject().put("appkey", call.param("appkey")).put("action", call.param("action")));
				return null;
			}
		});
	}
}
