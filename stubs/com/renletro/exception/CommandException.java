package com.renletro.exception;

/**
 * Stand-in for the Landi terminal SDK's command error (the SDK can't be had; its card API stands under
 * com.renletro here, where the SDK's callers look for it).
 */
public class CommandException extends Exception {

	public CommandException(String message) {
		super(message);
	}
}
