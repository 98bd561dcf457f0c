package com.renletro.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renletro.apdu.ApduFrame;
import com.renletro.as.LengthDecoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The Bluetooth (RFCOMM) link to the reader. Opening connects to a paired reader through
 * BluetoothConnectThread and waits for its answer; then a frame goes out whole and the reader's
 * reply frame comes back whole. State 3 is connected, 0 not; the listener hears each change.
 */
class ReaderLink implements ReaderTransport {
	String logTag = "ReaderLink";
	/**
	 * Null on a device without Bluetooth; openByName then returns -1.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothConnectThread connectThread;
	private final ReaderListener listener;
	private BluetoothSocket socket;
	private DataInputStream input;
	private OutputStream output;
	private int state;

	ReaderLink(ReaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Connects to the first paired device.
	 */
	int open() {
		return openByName(null);
	}

	/**
	 * Connects to the paired device of that name (null: the first); 0 when connected, else -1.
	 */
	synchronized int openByName(String name) {
		if (adapter == null || !adapter.isEnabled()) {
			return -1;
		}
		// Only bonded devices are searched, and only the first one that matches is tried.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (name == null || name.equals(device.getName())) {
				connectThread = new BluetoothConnectThread(this, device);
				connectThread.start();
				try {
					// Releases the lock until setState's notifyAll on connect or failure. An
					// interrupt also ends the wait, and the state then decides the result.
					wait();
				} catch (InterruptedException e) {
				}
				return state == ReadIDCardDriver.STATE_READER_CONNECTED ? 0 : -1;
			}
		}
		return -1;
	}

	void onReaderConnected(BluetoothSocket socket) throws IOException {
		this.socket = socket;
		// The streams are set before the state changes, so the open that is waiting finds them
		// ready.
		input = new DataInputStream(socket.getInputStream());
		output = socket.getOutputStream();
		setState(ReadIDCardDriver.STATE_READER_CONNECTED);
	}

	void onConnectFailed() {
		setState(ReadIDCardDriver.STATE_READER_NONE);
	}

	/**
	 * Synchronized, because notifyAll needs the lock that openByName waits on.
	 */
	private synchronized void setState(int state) {
		this.state = state;
		if (listener != null) {
			listener.stateChanged(state);
		}
		notifyAll();
	}

	int getState() {
		return state;
	}

	void close() {
		if (connectThread != null) {
			connectThread.cancel();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			ReaderLogger.writeLog(e.getMessage());
		}
		// With no socket, transmit and send_cmd_to_reader return null until the next connect.
		socket = null;
		setState(ReadIDCardDriver.STATE_READER_NONE);
	}

	/**
	 * The reader's reply frame, null when none came.
	 */
	public synchronized ApduFrame transmit(ApduFrame frame) {
		// Synchronized, so frames from different threads never mix on the link.
		if (socket == null) {
			return null;
		}
		try {
			output.write(frame.toBytes());
			output.flush();
			byte[] head = new byte[4];
			// readFully blocks until all 4 bytes arrive; a closed stream throws EOFException, and
			// the result is null.
			input.readFully(head);
			// The frame is 5 bytes plus the length held in head bytes 2 and 3. A length of 10
			// gives 15 bytes, 11 of them still to read.
			byte[] bytes = Arrays.copyOf(head, LengthDecoder.bytesToInt(false, 2, 2, head) + 5);
			input.readFully(bytes, 4, bytes.length - 4);
			return new ApduFrame().parse(bytes);
		} catch (IOException e) {
			return null;
		}
	}

	ApduFrame exchange(ApduFrame frame) {
		return transmit(frame);
	}

	/**
	 * The reader's reply to a raw command as it comes, null when none came.
	 */
	public synchronized byte[] send_cmd_to_reader(byte[] cmd) {
		if (socket == null) {
			return null;
		}
		try {
			output.write(cmd);
			output.flush();
			byte[] buf = new byte[4096];
			// A single read returns what has arrived so far, up to 4096 bytes.
			int n = input.read(buf);
			return n < 0 ? null : Arrays.copyOf(buf, n);
		} catch (IOException e) {
			return null;
		}
	}
}
