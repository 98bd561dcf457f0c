package com.newland.me;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

/**
 * Stand-in for the Newland ME terminal SDK's device manager (the SDK and the terminal can't be
 * had). The terminal is there only when a test or a run says so (attached); then connecting
 * links its device, whose IC card reader module is the one module it has, and tells the init
 * listener on the main thread that the device is ready. Off a terminal, connecting fails.
 */
public class DeviceManager {
	public static boolean attached;
	private Device device;
	private DeviceEventListener listener;

	/** Told that the connected device is ready. */
	public interface DeviceEventListener {

		void onDeviceReady();
	}

	/** The connected device. */
	public static class Device {
		private final ICCardModule iccard = new ICCardModule();

		public void setBundle(NSConnV100ConnParams params) {
		}

		public Object getStandardModule(ModuleType type) {
			return type == ModuleType.COMMON_ICCARDREADER ? iccard : null;
		}
	}

	public void init(Context context, String driver, NSConnV100ConnParams params, DeviceEventListener listener) {
		this.listener = listener;
	}

	public void connect() {
		if (!attached) {
			throw new IllegalStateException("no Newland terminal");
		}
		device = new Device();
		final DeviceEventListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onDeviceReady();
			}
		});
	}

	public void disconnect() {
		device = null;
	}

	public Device getDevice() {
		return device;
	}
}
