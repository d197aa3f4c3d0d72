package com.elmetia.model;

import org.json.JSONObject;

/** The reply of a call that only succeeds or fails. */
public class BaseResult extends GameModel {

	@Override
	public void fromJSON(JSONObject json, Object extra) {
	}
}
