/*
 * Each request gets an id and is checked for login on the calling thread, then runs on a worker
 * thread. There it becomes a GET with a query string or a POST with a form or multipart body,
 * carrying the user's token in a header. The HTTP status is checked first, then the reply's
 * "code", and only then is "data" parsed into the request's model. Every outcome, including an
 * immediate login failure, is posted to the main thread. There the shared cancelled set decides
 * whether the listener hears it.
 */
package com.elmetia.network.requests;

import android.os.Handler;
import android.os.Looper;

import com.elmetia.core.AppContext;
import com.elmetia.login.LoginManager;
import com.elmetia.model.GameModel;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.util.KTLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests to the SDK's server off the main thread and tells each listener on the main thread.
 * A reply is {"code":0,"data":{...}} on success, else {"code":N,"description":"..."}; the data is parsed
 * into the request's success class or object. The current user's token goes along in a header.
 */
public class NetRequests {
	public static final String TOKEN_HEADER = "X-Elmetia-Token";
	private static final String TAG = "NetRequests";
	/**
	 * Ids start at 1 and rise by one per sendRequest across all threads.
	 */
	private static final AtomicInteger lastId = new AtomicInteger();
	/**
	 * Runs each request on its own thread, reusing idle ones, so a slow request does not hold back
	 * the others.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static KTNetRequest createRequest(String url, boolean needsLogin, KTNetRequestListener listener) {
		return new KTNetRequest(url, needsLogin, listener);
	}

	/** Returns the request's id at once; the listener is told later. */
	public static int sendRequest(final KTNetRequest request) {
		request.setId(lastId.incrementAndGet());
		// The token is read here on the caller's thread, so the request carries the user current
		// at send time even if login changes before the worker runs.
		UserModel user = LoginManager.getCurrentUser();
		final String token = user == null ? null : user.token;
		if (request.needsLogin() && user == null) {
			// fail posts to the main thread, so the caller gets the id back before the listener
			// runs, even on this path.
			fail(request, KTError.NOT_LOGGED_IN, R.string.elmetia_error_not_logged_in);
		} else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					perform(request, token);
				}
			});
		}
		return request.getId();
	}

	private static void perform(KTNetRequest request, String token) {
		HttpURLConnection connection = null;
		try {
			boolean post = request.getHttpMethod() == KTNetRequest.POST;
			boolean multipart = !request.getFiles().isEmpty();
			// Only used when files are attached; for example "elmetia" followed by the nanosecond
			// clock, such as "elmetia81234567".
			String boundary = "elmetia" + System.nanoTime();
			String query = encodeForm(request.getParameters());
			String url = request.getUrl();
			// A GET carries its parameters in the URL. A POST carries them in the body, and only a
			// POST sends files.
			if (!post && query.length() > 0) {
				url += "?" + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (token != null) {
				connection.setRequestProperty(TOKEN_HEADER, token);
			}
			if (post) {
				byte[] body = multipart ? encodeMultipart(request, boundary) : query.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
						: "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status but 200, other 2xx included, fails with the status as its code; a 404
			// gives KTError(404, "HTTP 404").
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				deliver(request, false, null, new KTError(status, "HTTP " + status));
				return;
			}
			JSONObject reply = new JSONObject(read(connection.getInputStream()));
			// A reply without "code" reads as 0 and counts as success.
			int code = reply.optInt("code");
			if (code != 0) {
				deliver(request, false, null, new KTError(code, reply.optString("description")));
				return;
			}
			deliver(request, true, parse(request, reply.optJSONObject("data")), null);
		} catch (Exception e) {
			KTLog.e(TAG, "request failed: " + request.getUrl(), e);
			fail(request, KTError.NETWORK_ERROR, R.string.elmetia_error_network);
		} finally {
			// Runs on every path, including the early returns after a failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A preset success object wins over the success class, which is built with its no-arg
	 * constructor. A GameModel is filled from data, or from an empty object when data is missing.
	 * Anything else gets the raw data object, which may be null.
	 */
	private static Object parse(KTNetRequest request, JSONObject data) throws Exception {
		Object result = request.getSuccessObject();
		if (result == null && request.getSuccessClass() != null) {
			result = request.getSuccessClass().newInstance();
		}
		if (result instanceof GameModel) {
			((GameModel) result).fromJSON(data == null ? new JSONObject() : data, null);
			return result;
		}
		return data;
	}

	/**
	 * Joins UTF-8 URL-encoded pairs with '&', so {a: "x y", b: "1"} becomes "a=x+y&b=1" in the
	 * map's iteration order.
	 */
	private static String encodeForm(Map<String, String> parameters) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return form.toString();
	}

	/**
	 * Writes one text part per parameter, then one binary part per file named and filenamed by its
	 * key, then the closing boundary.
	 */
	private static byte[] encodeMultipart(KTNetRequest request, String boundary) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : request.getParameters().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, byte[]> entry : request.getFiles().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(entry.getValue());
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/**
	 * Reads to end of stream before decoding, so multi-byte UTF-8 characters split across buffer
	 * reads decode correctly.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static void fail(KTNetRequest request, int code, int descriptionId) {
		deliver(request, false, null, new KTError(code, AppContext.getContext().getString(descriptionId)));
	}

	private static void deliver(final KTNetRequest request, final boolean success, final Object successObj,
			final Object failureObj) {
		final KTNetRequestListener listener = request.getListener();
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// remove both tests and clears the cancelled id. Each request is delivered once,
				// so the set does not keep ids whose answer was dropped.
				if (!cancelled.remove(request.getId())) {
					listener.onNetRequestComplete(request, success, successObj, failureObj);
				}
			}
		});
	}

	/**
	 * Synchronized because cancel runs on the caller's thread while deliveries check it on the
	 * main thread.
	 */
	private static final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());

	/** The request's listener is not told of an answer that arrives later. */
	public static void cancel(int requestId) {
		// Has no effect on a listener call that has already run.
		cancelled.add(requestId);
	}
}
