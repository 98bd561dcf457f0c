/*
 * Turns JSON text into JsonObject and JsonArray trees. It parses with org.json, then copies each
 * node recursively and turns JSONObject.NULL into Java null. Any parse failure becomes an
 * IllegalArgumentException.
 */
package com.renletro.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON text to JsonArray and JsonObject; text that is not JSON throws IllegalArgumentException.
 */
public class JsonParser {

	/**
	 * If the text's top level is an object rather than an array, JSONArray fails and this throws
	 * IllegalArgumentException.
	 */
	public static JsonArray parse(String text) {
		try {
			return (JsonArray) toJava(new JSONArray(text));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * An empty text gives an empty object.
	 */
	public static JsonObject parseObject(String text) {
		try {
			return text.length() == 0 ? new JsonObject() : (JsonObject) toJava(new JSONObject(text));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Converts nested values depth-first; other values such as strings, numbers and booleans are
	 * returned as they are.
	 */
	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			JsonObject out = new JsonObject();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				out.put(key, toJava(o.get(key)));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			JsonArray out = new JsonArray();
			for (int i = 0; i < a.length(); i++) {
				out.add(toJava(a.get(i)));
			}
			return out;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
