package com.renletro.au;

import java.util.Map;

/**
 * A result: its status and its data (for the card images, the files under "cardon" and "cardoff").
 */
public class Result {
	public final ResultStatus status;
	public final Map data;

	public Result(ResultStatus status, Map data) {
		this.status = status;
		this.data = data;
	}
}
