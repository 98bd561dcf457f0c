package com.imagpay;

import com.imagpay.spp.SppHandler;
import com.renletro.util.ByteArrayUtil;

/**
 * Stand-in for the imagpay SDK's commands to the Bluetooth POS (the SDK and the POS can't be had):
 * they go to the card in the connected POS's slot. An APDU goes in as spaced hex; the reply is
 * the length of the card's answer (one byte) then the answer, in hex.
 */
public class Settings {
	private final SppHandler handler;

	public Settings(SppHandler handler) {
		this.handler = handler;
	}

	public boolean writeICReset() {
		return SppHandler.card != null && handler.isConnected() && SppHandler.card.powerOn() != null;
	}

	public String getDataWithAPDU(String apdu) {
		if (SppHandler.card == null || !handler.isConnected()) {
			return "";
		}
		byte[] answer = SppHandler.card.transmit(ByteArrayUtil.hexToBytes(apdu.replace(" ", "")));
		return String.format("%02X", answer.length) + ByteArrayUtil.bytesToHex(answer, 0, 0, answer.length);
	}
}
