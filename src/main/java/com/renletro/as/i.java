package com.renletro.as;

/**
 * Blank-string check.
 */
public class i {

	/**
	 * True for null, "" or spaces only.
	 */
	public static boolean a(String s) {
		return s == null || s.trim().length() == 0;
	}
}
