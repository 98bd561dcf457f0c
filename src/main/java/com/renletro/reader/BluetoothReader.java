package com.renletro.reader;

import android.content.Context;

/**
 * The Bluetooth card writer behind SRBtPosReader: the SPP POS of SppReaderDevice, connected by
 * address, with the card powered on by its reset and APDUs in and out as hex.
 */
public class BluetoothReader extends SppReaderDevice {

	public BluetoothReader(Context context) {
		super(context);
	}

	public boolean powerOn() {
		// The card's reset is what powers it on.
		return reset();
	}

	public void powerOff() {
		stop();
	}

	public void close() {
		cleanup();
	}

	public String transmit(String apdu) {
		// The APDU and the reply are hex strings.
		return sendApdu(apdu);
	}
}
