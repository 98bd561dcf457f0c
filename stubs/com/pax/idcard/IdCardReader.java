/*
 * Stand-in for the PAX terminal's ID card channel (a device): it hands each command to the card in the
 * contactless field (PiccManager.card) and gives back the card's reply, or nothing when the card has none.
 */
package com.pax.idcard;

import com.pax.api.PiccManager;

import java.util.HexFormat;
import java.util.Map;

public class IdCardReader {

	private static final IdCardReader INSTANCE = new IdCardReader();

	public static IdCardReader getInstance() {
		return INSTANCE;
	}

	public byte[] exePiccCommand(byte[] apdu) {
		Map<String, byte[]> card = PiccManager.card;
		byte[] reply = card == null ? null : card.get(HexFormat.of().formatHex(apdu));
		return reply == null ? new byte[0] : reply;
	}
}
