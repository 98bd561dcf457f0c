package com.renletro.apdu;

import com.renletro.json.JsonObject;
import com.renletro.json.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * A frame whose data is a JSON object of named values (requests to and replies from the
 * servers).
 */
public class ApduMessage extends ApduFrame {
	private JsonObject body = new JsonObject();

	public ApduMessage put(String key, Object value) {
		body.put(key, value);
		return this;
	}

	public Object get(String key) {
		return body.get(key);
	}

	/**
	 * The reply's status: 0 when the server grants the request.
	 */
	public Integer getResultCode() {
		return Integer.valueOf(getStatus());
	}

	@Override
	public byte[] getData() {
		return body.toJsonString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public ApduFrame parse(byte[] bytes) {
		super.parse(bytes);
		body = JsonParser.parseObject(new String(super.getData(), StandardCharsets.UTF_8));
		return this;
	}
}
