package com.renletro.apdu;

/**
 * Stand-in for the Landi terminal SDK's card answer (see driver.LianDiCardDriver): the card's
 * bytes, status word included.
 */
public class ApduResponse {
	public byte[] data;

	public byte[] getData() {
		return data;
	}
}
