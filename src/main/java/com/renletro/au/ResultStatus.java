package com.renletro.au;

/**
 * Status of a result: its code (0 success, -1 error) and message.
 */
public class ResultStatus {
	public final int code;
	public final String message;

	public ResultStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
