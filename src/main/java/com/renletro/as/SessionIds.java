package com.renletro.as;

import java.util.UUID;

/**
 * New random ids: 32 hex characters.
 */
public class SessionIds {

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
