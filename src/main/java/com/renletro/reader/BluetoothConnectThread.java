/*
 * Builds an RFCOMM socket to one Bluetooth device when constructed, then connects it when run as a
 * daemon thread and reports the outcome to the owning ReaderLink. The constructor picks a socket
 * factory from the DeviceDependency flags, and falls back by SDK level if that gave no socket. run
 * either hands the connected socket to host.onReaderConnected or calls host.onConnectFailed. In
 * both cases it then clears host.connectThread. cancel closes the socket from another thread.
 */
package com.renletro.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class BluetoothConnectThread extends Thread {

	private BluetoothDevice device;

	private BluetoothSocket socket;

	final ReaderLink host;

	public BluetoothConnectThread(ReaderLink host, BluetoothDevice device) {
		this.host = host;
		setName("Reader-Connector");
		setDaemon(true);
		this.device = device;
		try {
			if (DeviceDependency.shouldUseFixChannel()) {
				ReaderLogger.writeLog("DeviceDependency:shouldUseFixChannel");
				Log.e(host.logTag, "DeviceDependency:shouldUseFixChannel");
				try {
					// Reflection reaches createInsecureRfcommSocket(int); any reflection exception
					// is only printed and leaves socket null for the fallback below.
					Method m = device.getClass().getMethod(
							"createInsecureRfcommSocket", new Class[] { int.class });
					socket = (BluetoothSocket) m.invoke(device, 6);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				Log.d(host.logTag, "DeviceDependency:shouldUseFixChannel");
				ReaderLogger.writeLog("DeviceDependency:shouldUseFixChannel");
			} else if (DeviceDependency.shouldUseSecure()) {
				Log.d(host.logTag, "DeviceDependency:shouldUseSecure");
				ReaderLogger.writeLog("DeviceDependency:shouldUseSecure");
				socket = device.createRfcommSocketToServiceRecord(BluetoothReaderDriver.EMPTY_UUID);
			} else {
				Log.d(host.logTag, "DeviceDependency:else");
				ReaderLogger.writeLog("DeviceDependency:else");
				socket = device.createInsecureRfcommSocketToServiceRecord(BluetoothReaderDriver.EMPTY_UUID);
			}
			// Fallback when the chosen branch produced no socket: SDK 10 and above use the
			// insecure service-record call, older versions the secure one.
			if (socket == null) {
				int sdk = Build.VERSION.SDK_INT;
				ReaderLogger.writeLog("DeviceDependency:SDK-" + sdk);
				if (sdk >= 10) {
					socket = device
							.createInsecureRfcommSocketToServiceRecord(BluetoothReaderDriver.EMPTY_UUID);
				} else {
					socket = device.createRfcommSocketToServiceRecord(BluetoothReaderDriver.EMPTY_UUID);
				}
			}
		} catch (IOException e) {
			Log.e(host.logTag, "create() failed", e);
			ReaderLogger.writeLog(e.getMessage());
		}
	}

	public void cancel() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Log.e(host.logTag, "close() of connect socket failed", e);
			ReaderLogger.writeLog("close() of connect socket failed "
					+ e.getMessage());
		}
	}

	public void run() {
		// If the constructor caught an IOException, socket is still null here, so the host is told
		// of the failure without a connect attempt.
		if(socket == null){
			host.onConnectFailed();
			return;
		}
		Log.i(host.logTag, "BEGIN mConnectThread");
		ReaderLogger.writeLog("BEGIN mConnectThread");
		// Discovery is stopped before connecting because an ongoing scan slows down or disrupts
		// Bluetooth connects.
		host.adapter.cancelDiscovery();
		try {
			socket.connect();
			host.onReaderConnected(socket);
		} catch (Exception e1) {
			e1.printStackTrace();
			host.onConnectFailed();
			// The socket is closed after onConnectFailed so a half-open connection is not left
			// behind.
			try {
				socket.close();
			} catch (IOException e2) {
				Log.e(host.logTag,
						"unable to close() socket during connection failure",
						e2);
				ReaderLogger.writeLog("unable to close() socket during connection failure "+e2.getMessage());
			}
		} finally {
			// Runs on success and failure alike, so the host stops referring to this thread once
			// it ends.
			host.connectThread = null;
		}
	}
}
