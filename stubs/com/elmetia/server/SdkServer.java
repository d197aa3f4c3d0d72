// Stands in for the SDK's own server (the game-community backend every ApiUrls.buildUrl path reaches):
// a plain HTTP server on 127.0.0.1 with an ephemeral port. Its paths keep what requests send in a Store
// and answer from it: {"code":0,"data":{...}} or {"code":N,"description":"..."}; its files (addFiles) answer bytes.
// To add paths: write a class with a static register(SdkServer) that calls addPath(path, Path) for each,
// and call it in start().
package com.elmetia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
	public static final int NOT_LOGGED_IN = 1001;
	public static final int WRONG_PASSWORD = 1002;
	public static final int ALREADY_EXISTS = 1003;
	public static final int WRONG_VERIFY_CODE = 1004;
	public static final int NOT_FOUND = 1005;
	public static final int MISSING_PARAMETER = 1006;

	/** One path: answers a call with the reply's data, or throws Failure. */
	public interface Path {
		JSONObject answer(Call call) throws Exception;
	}

	/** Files under one prefix: the bytes of the file named, or null (HTTP 404). */
	public interface Files {
		byte[] answer(String name) throws Exception;
	}

	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	/** What one request sent: its parameters (query and body), file parts and login token. */
	public class Call {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String token;

		public String param(String name) throws Failure {
			String value = params.get(name);
			if (value == null) {
				throw new Failure(MISSING_PARAMETER, "missing " + name);
			}
			return value;
		}

		public String opt(String name) {
			return params.get(name);
		}

		public int intParam(String name, int defValue) {
			String value = params.get(name);
			return value == null ? defValue : Integer.parseInt(value);
		}

		public byte[] file(String name) {
			return files.get(name);
		}

		/** The user whose token the request carries. */
		public JSONObject user() throws Failure {
			JSONObject user = token == null ? null : store.find("users", "token", token);
			if (user == null) {
				throw new Failure(NOT_LOGGED_IN, "not logged in");
			}
			return user;
		}
	}

	public final Store store = new Store();
	private final Map<String, Path> paths = new ConcurrentHashMap<String, Path>();
	private HttpServer http;

	public static SdkServer start() throws Exception {
		final SdkServer server = new SdkServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AccountPaths.register(server);
		LeaderboardPaths.register(server);
		AnalyticsPaths.register(server);
		FriendPaths.register(server);
		RewardPaths.register(server);
		ChatGroupPaths.register(server);
		TopicPaths.register(server);
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				server.handle(exchange);
			}
		});
		server.http.start();
		return server;
	}

	public void addPath(String path, Path handler) {
		paths.put(path, handler);
	}

	/** Adds the files prefix + name (prefix as "avatars/"), each answered with the content type its bytes show. */
	public void addFiles(final String prefix, final Files files) {
		http.createContext("/" + prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					byte[] bytes = files.answer(exchange.getRequestURI().getPath().substring(prefix.length() + 1));
					if (bytes == null) {
						reply(exchange, 404, "no such file");
						return;
					}
					String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
					reply(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
				} catch (Exception e) {
					reply(exchange, 500, String.valueOf(e));
				}
			}
		});
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			Path path = paths.get(exchange.getRequestURI().getPath().substring(1));
			if (path == null) {
				reply(exchange, 404, "no such path");
				return;
			}
			Call call = new Call();
			call.token = exchange.getRequestHeaders().getFirst("X-Elmetia-Token");
			parseForm(exchange.getRequestURI().getRawQuery(), call.params);
			byte[] body = read(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
			} else {
				parseForm(new String(body, "UTF-8"), call.params);
			}
			JSONObject reply = new JSONObject();
			synchronized (store) {
				try {
					JSONObject data = path.answer(call);
					reply.put("code", 0).put("data", data == null ? new JSONObject() : data);
				} catch (Failure failure) {
					reply.put("code", failure.code).put("description", failure.getMessage());
				}
			}
			reply(exchange, 200, reply.toString());
		} catch (Exception e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	private static void parseForm(String form, Map<String, String> params) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Parts are split in ISO-8859-1, which keeps every byte of a file as one char. */
	private static void parseMultipart(byte[] body, String boundary, Call call) throws Exception {
		for (String part : new String(body, "ISO-8859-1").split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameStart = part.indexOf("name=\"");
			if (headerEnd < 0 || nameStart < 0) {
				continue;
			}
			String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
			byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (part.substring(0, headerEnd).contains("filename=")) {
				call.files.put(name, content);
			} else {
				call.params.put(name, new String(content, "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) {
		reply(exchange, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) {
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception ignored) {
			exchange.close();
		}
	}
}
