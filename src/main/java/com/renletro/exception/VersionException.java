package com.renletro.exception;

/**
 * The terminal's service is of a version that the SDK can't use.
 */
public class VersionException extends Exception {

	/**
	 * The message becomes the exception's detail, which getMessage returns.
	 */
	public VersionException(String message) {
		super(message);
	}
}
