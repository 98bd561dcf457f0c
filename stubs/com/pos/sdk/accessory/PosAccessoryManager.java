/*
 * Stand-in for the POS terminal's accessories (a device: beeper, RF registers). Plain: no sound here, and the
 * registers written are not kept.
 */
package com.pos.sdk.accessory;

public class PosAccessoryManager {

	private static final PosAccessoryManager DEFAULT = new PosAccessoryManager();

	public static PosAccessoryManager getDefault() {
		return DEFAULT;
	}

	public String getSpVersion() {
		return "1";
	}

	public void setBeep(boolean on, int durationMs, int volume) {
	}

	public void setRFRegister(int register, int address, int value) {
	}
}
