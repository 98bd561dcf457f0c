package com.renletro.base64;

import java.util.Base64;

/**
 * Base64 text of keys (PKCS#8), signatures and encrypted data.
 */
public class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks in the text, as in a key copied from a PEM file, are skipped.
	 */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
