package com.renletro.reader.pos;

import android.nfc.NfcAdapter;

/**
 * A POS terminal's card reader: the ID card is searched for and found through the callback (with a
 * null tag), then talked to through transceive; the IC card has its own search, power and APDUs.
 */
public interface IPOSCardReader {

	void init();

	boolean isConnected();

	/**
	 * Only the search starts here; the ID card is read once the callback gets it.
	 */
	boolean findIDCard(NfcAdapter.ReaderCallback callback);

	void stopFindIDCard();

	boolean findICCard();

	void stopFindICCard();

	/**
	 * Power the IC card on before icCardTransmitApdu.
	 */
	boolean icCardPowerOn();

	void icCardPowerOff();

	byte[] icCardTransmitApdu(byte[] apdu);

	/**
	 * Sends an APDU to the ID card found; the reply comes back with one 0 byte after it.
	 */
	byte[] transceive(byte[] apdu);
}
