package com.renletro.reader;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.renletro.apdu.ApduFrame;

import java.util.Arrays;

/**
 * The USB (OTG) link to the reader through Android's UsbManager: the attached device's first
 * interface, a command out on its bulk OUT endpoint and the reply back on its bulk IN endpoint.
 * State 3 is ready, 0 closed.
 */
public class UsbReader implements ReaderTransport {
	/**
	 * In milliseconds, for each bulk transfer in either direction.
	 */
	private static final int TIMEOUT = 5000;
	private final UsbManager manager;
	private UsbDeviceConnection connection;
	private UsbEndpoint in, out;
	private int state;

	public UsbReader(Context context) {
		manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * False with no device attached, or one the app has no permission for.
	 */
	public boolean open() {
		// Only the first device is tried. Without permission for it, open returns false and no
		// other device is tried.
		for (UsbDevice device : manager.getDeviceList().values()) {
			if (!manager.hasPermission(device)) {
				return false;
			}
			// Only interface 0 is used.
			UsbInterface face = device.getInterface(0);
			for (int i = 0; i < face.getEndpointCount(); i++) {
				UsbEndpoint e = face.getEndpoint(i);
				if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					// When a direction has several bulk endpoints, the last one wins.
					if (e.getDirection() == UsbConstants.USB_DIR_IN) in = e; else out = e;
				}
			}
			connection = manager.openDevice(device);
			// With force true, claimInterface detaches a kernel driver that holds the interface.
			return connection != null && connection.claimInterface(face, true);
		}
		return false;
	}

	public void close() {
		if (connection != null) {
			connection.close();
		}
		connection = null;
		state = ReadIDCardDriver.STATE_READER_NONE;
	}

	/**
	 * Opens the link afresh, so that nothing of the last read is left on it.
	 */
	public void reset() {
		// close sets state 0, and only a successful open sets it to 3 again.
		close();
		if (open()) {
			state = ReadIDCardDriver.STATE_READER_CONNECTED;
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ApduFrame transceive(ApduFrame frame) {
		byte[] reply = send_cmd_to_reader(frame.toBytes());
		// The reply is parsed from one bulk read.
		return reply == null ? null : new ApduFrame().parse(reply);
	}

	public ApduFrame transmit(ApduFrame frame) {
		return transceive(frame);
	}

	/**
	 * The reader's reply, null when it gave none.
	 */
	public synchronized byte[] send_cmd_to_reader(byte[] cmd) {
		// If sending fails, null is returned without reading.
		if (connection == null || connection.bulkTransfer(out, cmd, cmd.length, TIMEOUT) < 0) {
			return null;
		}
		byte[] buf = new byte[4096];
		// One bulk read of up to 4096 bytes is taken as the whole reply.
		int n = connection.bulkTransfer(in, buf, buf.length, TIMEOUT);
		return n < 0 ? null : Arrays.copyOf(buf, n);
	}
}
