package com.renletro.util;

/**
 * The card readers of the terminal that a transaction searches.
 */
public class DeviceConfig {
	/**
	 * Package-private, so ConfigHelper sets them and callers only read.
	 */
	boolean magCardUsed;
	boolean icCardUsed;
	boolean rfCardUsed;

	public boolean isMagCardUsed() {
		return magCardUsed;
	}

	public boolean isIcCardUsed() {
		return icCardUsed;
	}

	public boolean isRfCardUsed() {
		return rfCardUsed;
	}
}
