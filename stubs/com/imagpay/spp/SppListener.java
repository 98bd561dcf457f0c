package com.imagpay.spp;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the imagpay SPP SDK's listener (the SDK can't be had): told of each Bluetooth POS
 * the receiver finds.
 */
public interface SppListener {

	void onDeviceFound(BluetoothDevice device);
}
