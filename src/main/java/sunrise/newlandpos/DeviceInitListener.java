package sunrise.newlandpos;

import com.newland.me.DeviceManager;

/**
 * Hears the Newland terminal's device become ready and tells the reader's IC card listener.
 */
class DeviceInitListener implements DeviceManager.DeviceEventListener {
	private final NewLandPosCardReader reader;

	DeviceInitListener(NewLandPosCardReader reader) {
		this.reader = reader;
	}

	@Override
	public void onDeviceReady() {
		// Runs when the DeviceManager reports ready; only then is the IC card listener told.
		reader.iRegisterICCardListerReady();
	}
}
