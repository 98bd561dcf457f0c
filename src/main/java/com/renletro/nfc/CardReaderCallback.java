package com.renletro.nfc;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ManagerInfo;

/**
 * What the NFC decode engine (NfcCardReader) asks of the reader it works for: the card's steps
 * (null when the card fails one), the settings a read uses, and where its result goes.
 */
public interface CardReaderCallback {

	/**
	 * Null means no ID card, and the read fails with -4.
	 */
	byte[] openId();

	/**
	 * Null means the card failed the step, and the read fails with -6.
	 */
	byte[] authId(byte[] data);

	byte[] readInfo(byte[] data);

	ManagerInfo getManagerInfo();

	void readIDSuccess(IdentityCardZ card);

	void handlerError(int errorCode);
}
