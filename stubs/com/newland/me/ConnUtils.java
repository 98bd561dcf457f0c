package com.newland.me;

/**
 * Stand-in for the Newland ME terminal SDK's entry point (the SDK and the terminal can't be had).
 */
public class ConnUtils {
	private static final DeviceManager manager = new DeviceManager();

	public static DeviceManager getDeviceManager() {
		return manager;
	}
}
