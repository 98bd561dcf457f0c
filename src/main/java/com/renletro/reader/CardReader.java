/*
 * Declares a card reader's contract: opening and closing it, exchanging ApduFrame commands with
 * the card, and reporting state to a listener.
 */
package com.renletro.reader;

import com.renletro.apdu.ApduFrame;

public interface CardReader {

	void setStateAdapter(ReaderListener l);

	int state();

	int open(String password);

	int open();

	ApduFrame authId(ApduFrame apduFrame);

	ApduFrame openId();

	ApduFrame readInfo(ApduFrame apduFrame);

	ApduFrame transmitAPDU(ApduFrame apduFrame);

	ApduFrame transCmd(ApduFrame apduFrame);

	ApduFrame cardPowerOn();

	int closeId();

	int close();
}
