/*
 * Runs GPSLocation against Robolectric's location manager with the GPS provider switched on or
 * off. With GPS on, a last known fix set up beforehand appears in the text field after button1 is
 * pressed. With GPS off, the screen opens the location settings for a result. When it returns with
 * GPS now on, the screen listens for updates, shows a simulated fix and has no listeners left once
 * it is destroyed. locationManager() sets the provider state before each activity is built,
 * because the tests expect the screen to check it as it starts.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationTest {

	/**
	 * Every test calls this first. It returns the shadow so the test can feed fixes and inspect
	 * the registered listeners.
	 */
	private ShadowLocationManager locationManager(boolean gpsOn) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		return shadow;
	}

	@Test
	public void gpsOnShowsTheLocation() {
		ShadowLocationManager shadow = locationManager(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.397);
		fix.setLatitude(39.908);
		fix.setTime(System.currentTimeMillis());
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		GPSLocation activity = Robolectric.buildActivity(GPSLocation.class).setup().get();
		activity.findViewById(R.id.button1).performClick();

		String shown = ((EditText) activity.findViewById(R.id.editText)).getText().toString();
		// Each label is followed by the coordinate as it was given, so the check is on text, not
		// on a parsed number.
		assertTrue(shown, shown.contains("经度：116.397"));
		assertTrue(shown, shown.contains("纬度：39.908"));
	}

	@Test
	public void gpsOffSendsTheUserToLocationSettings() {
		locationManager(false);
		GPSLocation activity = Robolectric.buildActivity(GPSLocation.class).setup().get();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		// The screen must start the settings with request code 8900 and the location-source
		// settings action.
		assertEquals(8900, started.requestCode);
	}

	@Test
	public void gpsTurnedOnInSettingsShowsTheLocationAndLeavingStopsTheUpdates() {
		ShadowLocationManager shadow = locationManager(false);
		ActivityController<GPSLocation> screen = Robolectric.buildActivity(GPSLocation.class).setup();
		ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
		// Turned on before the result comes back, as if the user enabled GPS in settings. The
		// result is RESULT_CANCELED with no data, so the screen is expected to check the provider
		// again rather than rely on the result.
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(screen.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.473);
		fix.setLatitude(31.230);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation delivers only to registered listeners, so this fix reaches the text
		// field only if the screen asked for updates after returning.
		shadow.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = ((EditText) screen.get().findViewById(R.id.editText)).getText().toString();
		assertTrue(shown, shown.contains("经度：121.473"));

		// Taking the screen through pause, stop and destroy must remove every listener it
		// registered with the location manager.
		screen.pause().stop().destroy();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());
	}
}
