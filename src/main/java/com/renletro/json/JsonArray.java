/*
 * A list of JSON values, written back out as JSON text through org.json's JSONArray.
 */
package com.renletro.json;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JsonArray extends ArrayList<Object> {

	public JsonObject getJsonObject(int index) {
		return (JsonObject) get(index);
	}

	public String toJsonString() {
		return new JSONArray(this).toString();
	}
}
