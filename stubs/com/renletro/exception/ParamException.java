package com.renletro.exception;

/**
 * Stand-in for the Landi terminal SDK's param error (the SDK can't be had; its card API stands under
 * com.renletro here, where the SDK's callers look for it).
 */
public class ParamException extends Exception {

	public ParamException(String message) {
		super(message);
	}
}
