package com.imagpay.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imagpay SPP SDK's Bluetooth receiver (the SDK can't be had): it tells its
 * listeners of the phone's paired devices when started, and of each device found afterwards.
 */
public class BTReceiver extends BroadcastReceiver {
	private final Context context;
	private final List<SppListener> listeners = new ArrayList<SppListener>();

	public BTReceiver(Context context) {
		this.context = context;
	}

	public void addSppListener(SppListener listener) {
		listeners.add(listener);
	}

	public void registerReceiver() {
		context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}

	public void unregisterReceiver() {
		context.unregisterReceiver(this);
	}

	public void setNeedsPin(boolean needsPin) {
	}

	public void start() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				found(device);
			}
		}
	}

	public void stop() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		found((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
	}

	private void found(BluetoothDevice device) {
		for (SppListener listener : listeners) {
			listener.onDeviceFound(device);
		}
	}
}
