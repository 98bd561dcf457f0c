package com.renletro.nfc;

import com.renletro.base64.Base64Codec;

/**
 * A card's data as text (Base64), as IdentityCardZ.originalString keeps it.
 */
public class ByteStringEncoder {

	public static String encode(byte[] data) {
		// Encodes the whole array; every 3 bytes become 4 characters.
		return Base64Codec.encode(data);
	}
}
