package com.renletro.util;

/**
 * Numbers the transactions, from 1, for as long as the process runs.
 */
public class SequenceGenerator {
	private static int sequence = 0;

	/**
	 * Synchronized, so two callers never get the same number.
	 */
	public static synchronized int next() {
		return ++sequence;
	}
}
