package com.renletro.params;

import android.content.Intent;

/**
 * A PBOC transaction's parameters, from the caller's extras: "amount" (in fen), "timeout" (seconds
 * to wait for a card, 60 when not given), "qpboc" and "ec" (the contactless qPBOC and electronic
 * cash flows).
 */
public class TransParams {
	private final Intent extras;

	public TransParams(Intent extras) {
		this.extras = extras;
	}

	public long getAmount() {
		// In fen, so 1 yuan is 100; 0 when not given.
		return extras.getLongExtra("amount", 0);
	}

	public int getTimeout() {
		// The default of 60 applies only when the extra is absent.
		return extras.getIntExtra("timeout", 60);
	}

	public boolean isQpboc() {
		return extras.getBooleanExtra("qpboc", false);
	}

	public boolean isEcSupported() {
		return extras.getBooleanExtra("ec", false);
	}
}
