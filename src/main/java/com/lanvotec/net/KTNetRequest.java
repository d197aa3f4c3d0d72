package com.lanvotec.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the SDK's server: its URL, parameters, file parts, method and what its reply is
 * parsed into (a new instance of the success class, or the success object filled in place).
 */
public class KTNetRequest {
	public static final int GET = 0;
	public static final int POST = 1;

	private final String url;
	private final boolean needsLogin;
	private final KTNetRequestListener listener;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private int httpMethod = GET;
	private Class<?> successClass;
	private Object successObject;
	private int id;

	public KTNetRequest(String url, boolean needsLogin, KTNetRequestListener listener) {
		this.url = url;
		this.needsLogin = needsLogin;
		this.listener = listener;
	}

	/** A null value is left out of the request. */
	public void addParameter(String name, Object value) {
		if (value != null) {
			parameters.put(name, String.valueOf(value));
		}
	}

	/** A file part, sent as multipart/form-data; null bytes are left out. */
	public void addFile(String name, byte[] data) {
		if (data != null) {
			files.put(name, data);
		}
	}

	public void setHttpMethod(int httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setSuccessClass(Class<?> successClass) {
		this.successClass = successClass;
	}

	public void setSuccessObject(Object successObject) {
		this.successObject = successObject;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public boolean needsLogin() {
		return needsLogin;
	}

	public KTNetRequestListener getListener() {
		return listener;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public Map<String, byte[]> getFiles() {
		return files;
	}

	public int getHttpMethod() {
		return httpMethod;
	}

	public Class<?> getSuccessClass() {
		return successClass;
	}

	public Object getSuccessObject() {
		return successObject;
	}
}
