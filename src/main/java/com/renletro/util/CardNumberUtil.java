package com.renletro.util;

/**
 * Reads a magnetic stripe's track 2: the card number, '=', the expiry date (YYMM), the service
 * code (3 digits) and the issuer's data.
 */
public class CardNumberUtil {

	public static String getCardNumber(byte[] track2, int len) {
		String track = new String(track2, 0, len);
		int separator = track.indexOf('=');
		return separator < 0 ? track : track.substring(0, separator);
	}

	public static String getExpiryDate(byte[] track2) {
		return afterSeparator(track2, 0, 4);
	}

	public static String getServiceCode(byte[] track2) {
		return afterSeparator(track2, 4, 3);
	}

	private static String afterSeparator(byte[] track2, int offset, int len) {
		String track = new String(track2);
		// With no '=', indexOf gives -1, so start equals offset and the check below returns "".
		int start = track.indexOf('=') + 1 + offset;
		// Also "" when the track is too short. "4111=2512101" gives expiry "2512" and service code
		// "101".
		return start > offset && track.length() >= start + len ? track.substring(start, start + len) : "";
	}

	/** Keeps the last 4 digits (and the first 6 with keepFirstSix); the others become '*'. */
	public static String maskCardNumber(String cardNumber, boolean keepFirstSix) {
		int head = keepFirstSix ? 6 : 0;
		// Null, and numbers with nothing to hide, come back unchanged.
		if (cardNumber == null || cardNumber.length() <= head + 4) {
			return cardNumber;
		}
		StringBuilder masked = new StringBuilder(cardNumber.substring(0, head));
		for (int i = head; i < cardNumber.length() - 4; i++) {
			masked.append('*');
		}
		return masked.append(cardNumber.substring(cardNumber.length() - 4)).toString();
	}
}
