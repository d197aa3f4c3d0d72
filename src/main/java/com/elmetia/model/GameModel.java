package com.elmetia.model;

import org.json.JSONObject;

/** A model the SDK reads from JSON (a server reply or a stored file). */
public abstract class GameModel {

	/** Fills the fields from json; extra is what the caller passes along (null for a plain model). */
	public abstract void fromJSON(JSONObject json, Object extra);
}
