package com.renletro.json;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * A JSON object: named values, kept in the order they were put.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	/**
	 * The value as an Integer, null when there is none.
	 */
	public Integer getInteger(String key) {
		Object v = get(key);
		// A value that is not a Number throws ClassCastException. A fraction is cut: 2.9 gives 2.
		return v == null ? null : Integer.valueOf(((Number) v).intValue());
	}

	/**
	 * The value as an int, 0 when there is none.
	 */
	public int getIntValue(String key) {
		Integer v = getInteger(key);
		return v == null ? 0 : v.intValue();
	}

	public String toJsonString() {
		return new JSONObject(this).toString();
	}
}
