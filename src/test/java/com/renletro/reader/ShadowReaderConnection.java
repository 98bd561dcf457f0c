package com.renletro.reader;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import device.CardReaderDevice;

/**
 * Plugs the reader stand-in into Robolectric's USB: attach makes it the phone's USB device (one
 * interface, bulk IN and OUT), and each bulk transfer OUT is a command to it, the next IN its reply.
 * Tests and runs use it with @Config(shadows = ShadowReaderConnection.class).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowReaderConnection extends ShadowUsbDeviceConnection {
	/**
	 * Static, because attach is static and runs before Robolectric makes the shadow; one reader
	 * serves every connection in the run.
	 */
	private static CardReaderDevice device;
	/**
	 * Held from an OUT transfer to the next IN; null means nothing is waiting.
	 */
	private byte[] reply;

	public static void attach(CardReaderDevice reader) {
		device = reader;
		UsbInterface face = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		// 0x81 has the direction bit set, so it is the IN endpoint and 0x01 the OUT one; both take
		// 64-byte packets.
		face.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
		config.setInterfaces(new Parcelable[] { face });
		UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0, 0, 0, 0, 0, null, reader.name, "1",
				new UsbConfiguration[] { config }, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			// Only the first length bytes of the buffer are the command.
			reply = device.answer(Arrays.copyOf(buffer, length));
			return length;
		}
		// An IN with no command before it gets -1.
		if (reply == null) {
			return -1;
		}
		// The caller's buffer must hold the whole reply, or arraycopy throws.
		System.arraycopy(reply, 0, buffer, 0, reply.length);
		length = reply.length;
		// Cleared so a second IN without a new command gets -1 instead of the same reply.
		reply = null;
		return length;
	}
}
