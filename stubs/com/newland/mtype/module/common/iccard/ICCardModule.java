package com.newland.mtype.module.common.iccard;

import java.util.concurrent.TimeUnit;

import device.IcCard;

/**
 * Stand-in for the Newland ME terminal's IC card reader module (the SDK and the terminal can't be
 * had): it works the card a test or a run puts in slot IC1 (card, null for none).
 */
public class ICCardModule {
	public static IcCard card;

	public byte[] powerOn(ICCardSlot slot, ICCardType type) {
		return card == null ? null : card.powerOn();
	}

	public void powerOff(ICCardSlot slot, ICCardType type) {
		if (card != null) {
			card.powerOff();
		}
	}

	public byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit) {
		if (card == null) {
			throw new IllegalStateException("no card");
		}
		return card.transmit(apdu);
	}
}
