package com.renletro.model;

import android.content.Intent;

/**
 * What the caller needs to take the transaction online, as the extras of an Intent.
 */
public class OnlineResult {
	private final Intent intent;

	public OnlineResult(Intent intent) {
		this.intent = intent;
	}

	public Intent toIntent() {
		// The Intent given to the constructor, not a copy.
		return intent;
	}
}
