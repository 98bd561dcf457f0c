package com.renletro.nfc;

/**
 * A reader's IC card slot, as SimCardManager works through it: an APDU in, the card's answer
 * (data and status word) out.
 */
public interface CardChannel {

	/**
	 * The answer ends in a 2-byte status word; 90 00 means success.
	 */
	byte[] transmitCard(byte[] apdu);

	void cardPowerOff();
}
