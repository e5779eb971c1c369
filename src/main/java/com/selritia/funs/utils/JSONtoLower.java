package com.selritia.funs.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JSONtoLower {

	/**
	 * A copy of the object with its keys lower-cased, e.g. "appId" becomes "appid". Nested values
	 * are copied as they are.
	 */
	public static JSONObject transObject(JSONObject object) throws JSONException {
		JSONObject lower = new JSONObject();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			lower.put(key.toLowerCase(), object.get(key));
		}
		return lower;
	}
}
