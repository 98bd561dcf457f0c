/*
 * Stand-in for the PAX terminal's contactless (PICC) reader, a device. Plain: the card in its field is the one a
 * run or a test puts in `card` (each command it answers, as lower-case hex, and its reply); a detection finds that
 * card, and detecting with the field closed is an error.
 */
package com.pax.api;

import java.util.Map;

public class PiccManager {

	public static volatile Map<String, byte[]> card;
	private static final PiccManager INSTANCE = new PiccManager();
	private volatile boolean open;

	public static class PiccCardInfo {
		public byte CardType;
	}

	public static PiccManager getInstance() throws PiccException {
		return INSTANCE;
	}

	public void piccOpen() throws PiccException {
		open = true;
	}

	public void piccClose() throws PiccException {
		open = false;
	}

	/** The card in the field (an ID card is of type B), or null when there is none. */
	public PiccCardInfo piccDetect(byte mode) throws PiccException {
		Map<String, byte[]> c = card;
		if (!open) {
			throw new PiccException(-1);
		}
		if (c == null) {
			return null;
		}
		PiccCardInfo info = new PiccCardInfo();
		info.CardType = 'B';
		return info;
	}
}
