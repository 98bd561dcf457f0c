package com.renletro.model;

import android.content.Intent;

/**
 * A contactless card found, as the extras of an Intent for the caller.
 */
public class PiccPacket {
	private final Intent intent;

	public PiccPacket(Intent intent) {
		this.intent = intent;
	}

	public void setCardType(int cardType) {
		// Kept as an int extra, so read it back with getIntExtra.
		intent.putExtra("cardType", cardType);
	}

	public Intent toIntent() {
		return intent;
	}
}
