package com.renletro.as;

/**
 * Blank-string check.
 */
public class StringUtil {

	/**
	 * True for null, "" or spaces only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
