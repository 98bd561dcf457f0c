/*
 * Stand-in for the PAX terminal SDK's contactless reader error (the terminal is a device).
 */
package com.pax.api;

public class PiccException extends Exception {

	public int exceptionCode;

	public PiccException(int exceptionCode) {
		super("picc error " + exceptionCode);
		this.exceptionCode = exceptionCode;
	}
}
