package com.renletro.reader;

/**
 * Phones whose Bluetooth needs a particular RFCOMM connect: the reader's fixed channel 6, or a
 * secure socket. None is known here, so every phone connects insecurely to the reader's service
 * record (BluetoothConnectThread).
 */
class DeviceDependency {

	static boolean shouldUseFixChannel() {
		// Both are false, so every phone takes the same connect path.
		return false;
	}

	static boolean shouldUseSecure() {
		return false;
	}
}
