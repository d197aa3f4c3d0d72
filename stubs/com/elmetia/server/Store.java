// Part of the stand-in for the SDK's own server (see SdkServer): its data, tables of JSON rows in memory.
package com.elmetia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int lastId = 10000;

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public synchronized JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** The first row whose field equals value, or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		List<JSONObject> rows = findAll(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized List<JSONObject> findAll(String table, String field, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(field, null))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Rows start to start + count as {key: [...], "total": all rows}. */
	public static JSONObject page(List<JSONObject> rows, int start, int count, String key) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = Math.max(start, 0); i < rows.size() && i < start + count; i++) {
			items.put(rows.get(i));
		}
		return new JSONObject().put(key, items).put("total", rows.size());
	}
}
