package com.renletro.as;

/**
 * Length fields of the frames. With msb the most significant byte comes first; without it the
 * least significant does, as in the frames' own 2-byte length.
 */
public class LengthDecoder {

	/**
	 * Reads len bytes from off: {0x01, 0x02} gives 0x0102 with msb and 0x0201 without.
	 */
	public static int bytesToInt(boolean msb, int off, int len, byte[] bytes) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			value |= (bytes[off + i] & 0xFF) << 8 * (msb ? len - 1 - i : i);
		}
		return value;
	}

	/**
	 * The int as 4 bytes; without msb the low bytes come first, so a shorter field is its head.
	 */
	public static byte[] intToBytes(int value, boolean msb) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[msb ? 3 - i : i] = (byte) (value >> 8 * i);
		}
		return bytes;
	}

	public static byte[] toByteArray(int value) {
		return intToBytes(value, false);
	}
}
