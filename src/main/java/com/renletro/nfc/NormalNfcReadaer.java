package com.renletro.nfc;

import android.nfc.tech.NfcB;

import java.io.IOException;

/**
 * An ID card on the phone's NFC (NfcB): a command in, the card's answer out. The flag is what the
 * card's answer to ATTRIB told of it: 0 an ID card, -1 not (it answered with a bare status).
 */
public class NormalNfcReadaer {
	private final NfcB nfcB;
	/**
	 * Package-private; Reader.openId refuses any value but 0.
	 */
	int flag;

	public NormalNfcReadaer(NfcB nfcB) {
		this.nfcB = nfcB;
	}

	public byte[] transceive(byte[] command) throws IOException {
		// NfcB.transceive throws IOException when the tag is lost or not connected.
		return nfcB.transceive(command);
	}

	public void changeFlagByTest(int flag) {
		this.flag = flag;
	}
}
