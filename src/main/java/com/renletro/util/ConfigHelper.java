package com.renletro.util;

/**
 * Loads a PBOC transaction's configuration into AppContext: the device's is its three card
 * readers (magnetic stripe, IC, contactless), all searched.
 */
public class ConfigHelper {
	private static ConfigHelper instance = null;

	public static ConfigHelper getInstance() {
		if (instance == null) {
			instance = new ConfigHelper();
		}
		return instance;
	}

	public void loadConfig() {
		// Only the flag is set; nothing is read.
		AppContext.getInstance().configLoaded = true;
	}

	public void loadDeviceConfig() {
		DeviceConfig config = new DeviceConfig();
		config.magCardUsed = true;
		config.icCardUsed = true;
		config.rfCardUsed = true;
		// Replaces any earlier config; TransInfo.getCardConfig sees it at once.
		AppContext.getInstance().deviceConfig = config;
	}
}
