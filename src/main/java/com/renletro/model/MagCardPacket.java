package com.renletro.model;

import android.content.Intent;

/**
 * A magnetic stripe card read, as the extras of an Intent for the caller.
 */
public class MagCardPacket {
	private final Intent intent;

	public MagCardPacket(Intent intent) {
		// The setters write into this Intent; extras it already holds stay.
		this.intent = intent;
	}

	/** Whether track 2 and track 3 were read. */
	public void setTrackFlags(boolean[] flags) {
		intent.putExtra("trackFlags", flags);
	}

	public void setTrack2(String track2) {
		intent.putExtra("track2", track2);
	}

	public void setTrack3(String track3) {
		intent.putExtra("track3", track3);
	}

	public void setTracks(String[] tracks) {
		intent.putExtra("tracks", tracks);
	}

	public void setExpiryDate(String expiryDate) {
		intent.putExtra("expiryDate", expiryDate);
	}

	public void setServiceCode(String serviceCode) {
		intent.putExtra("serviceCode", serviceCode);
	}

	public void setCardNumber(String cardNumber) {
		intent.putExtra("cardNumber", cardNumber);
	}

	public void setMaskedCardNumber(String maskedCardNumber) {
		intent.putExtra("maskedCardNumber", maskedCardNumber);
	}

	/** What the transaction log keeps of the card: its masked number. */
	public String getCardInfo() {
		// Null until setMaskedCardNumber is called. The full card number is never returned here.
		return intent.getStringExtra("maskedCardNumber");
	}

	public Intent toIntent() {
		// The same Intent, not a copy, so setters called later still change it.
		return intent;
	}
}
