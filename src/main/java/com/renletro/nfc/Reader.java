package com.renletro.nfc;

import java.io.IOException;
import java.util.Arrays;

/**
 * The steps of an ID card read, sent to the card on the phone's NFC: each one an APDU of class 80
 * whose instruction is the step (90 open, A4 auth, A5 read info, as the decode server numbers
 * them), carrying the server's data; the card's answer ends with 9000. A failed step gives null
 * and leaves its fail code: -4 no ID card, -6 the card failed to answer.
 */
public class Reader {
	private int failCode;

	public byte[] openId(NormalNfcReadaer card) throws IOException {
		if (card.flag != 0) {
			failCode = -4;
			return null;
		}
		// Open sends no data, so Lc is 0 and the APDU is 5 bytes.
		return step(card, 0x90, new byte[0], -4);
	}

	public byte[] authId(NormalNfcReadaer card, byte[] data) throws IOException {
		return step(card, 0xA4, data, -6);
	}

	public byte[] readInfo(NormalNfcReadaer card, byte[] data) throws IOException {
		return step(card, 0xA5, data, -6);
	}

	public int getFailCode() {
		return failCode;
	}

	private byte[] step(NormalNfcReadaer card, int step, byte[] data, int fail) throws IOException {
		// A 5-byte header of CLA, INS, P1, P2 and Lc, with P1 and P2 left 0, then the data. For
		// example, 3 data bytes make an 8-byte APDU.
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) step;
		apdu[4] = (byte) data.length;
		System.arraycopy(data, 0, apdu, 5, data.length);
		byte[] answer = card.transceive(apdu);
		int n = answer.length;
		// An answer under 2 bytes, or one not ending in 90 00, fails the step.
		if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0) {
			failCode = fail;
			return null;
		}
		// Success clears the fail code left by an earlier step.
		failCode = 0;
		// The status word is cut off; an answer of just 90 00 gives an empty array.
		return Arrays.copyOf(answer, n - 2);
	}
}
