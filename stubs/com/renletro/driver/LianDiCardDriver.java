package com.renletro.driver;

import com.renletro.apdu.ApduResponse;
import com.renletro.apdu.AtrInfo;
import com.renletro.exception.CardException;
import com.renletro.search.SearchManager;

import device.IcCard;

/**
 * Stand-in for the Landi terminal SDK's CPU card driver (the SDK and the terminal can't be had):
 * it works the card in the terminal's slot (SearchManager.card) and fails with no card.
 */
public class LianDiCardDriver extends CardDriver {
	private int mode, protocol;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void powerOn(ApduResponse atr, AtrInfo info) throws CardException {
		atr.data = card().powerOn();
	}

	public void powerOff() {
		if (SearchManager.card != null) {
			SearchManager.card.powerOff();
		}
	}

	public void transmit(byte[] apdu, ApduResponse response) throws CardException {
		response.data = card().transmit(apdu);
	}

	private static IcCard card() throws CardException {
		if (SearchManager.card == null) {
			throw new CardException("no card");
		}
		return SearchManager.card;
	}
}
