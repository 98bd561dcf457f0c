package com.imagpay.spp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import device.IcCard;

/**
 * Stand-in for the imagpay SPP SDK's link to a Bluetooth POS, a device (neither can be had): it
 * connects to any device it is given, and the POS holds the card a test or a run puts in its slot
 * (card, null for none).
 */
public class SppHandler {
	public static IcCard card;
	private BluetoothDevice device;

	public SppHandler(Context context) {
	}

	public void setShowAPDU(boolean show) {
	}

	public void setBlueTooth(boolean on) {
	}

	public void addSppListener(SppListener listener) {
	}

	public boolean connect(BluetoothDevice device) {
		this.device = device;
		return device != null;
	}

	public boolean isConnected() {
		return device != null;
	}
}
