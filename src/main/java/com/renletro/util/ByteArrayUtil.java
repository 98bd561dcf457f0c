package com.renletro.util;

/**
 * Hex text to and from bytes, for the whole SDK.
 */
public class ByteArrayUtil {

	/**
	 * "0A1b" gives {0x0A, 0x1B}. An odd last digit fills the high half of a last byte, as the
	 * callers' padding with "0" does.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] out = new byte[(hex.length() + 1) / 2];
		for (int i = 0; i < hex.length(); i++) {
			// Even positions fill a byte's high half, odd its low: "ABC" gives {0xAB, 0xC0}.
			out[i / 2] |= Character.digit(hex.charAt(i), 16) << (i % 2 == 0 ? 4 : 0);
		}
		return out;
	}

	/**
	 * len bytes from off as upper-case hex. Mode 0 writes them together ("0A1B"); any other mode
	 * puts a space between bytes ("0A 1B"), as the console dumps do.
	 */
	public static String bytesToHex(byte[] data, int mode, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			if (mode != 0 && i > off) {
				sb.append(' ');
			}
			// The shift extends the sign, so the mask keeps one digit: 0xF3 gives "F3".
			sb.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xF, 16)))
					.append(Character.toUpperCase(Character.forDigit(data[i] & 0xF, 16)));
		}
		return sb.toString();
	}
}
