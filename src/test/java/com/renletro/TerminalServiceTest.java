/*
 * Each *Stub.asInterface wraps one binder field of a new TerminalService. After each call the test
 * reads the service's public state directly: lights, swipe data and blocks, monitoring ids,
 * reported events, options and registered callbacks.
 */
package com.renletro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renletro.bizprovider.BizProviderService;
import com.renletro.bizprovider.BizProviderStub;
import com.renletro.bizprovider.CallbackStub;
import com.renletro.leds.LedLightService;
import com.renletro.leds.LedLightStub;
import com.renletro.magnetic.MagneticService;
import com.renletro.magnetic.MagneticStub;

import cn.weipass.service.TerminalService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each call goes through asInterface's proxy and a Parcel to the terminal's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TerminalServiceTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own terminal
	 * state.
	 */
	private final TerminalService terminal = new TerminalService();

	@Test
	public void checkLightAnswersWhatSetLightOnSet() throws Exception {
		LedLightService leds = LedLightStub.asInterface(terminal.leds);
		// The two 0 arguments to checkLight are the same in both calls, so only the on flag set
		// for light 2 changes the answer.
		leds.setLightOn(2, true);
		assertTrue(leds.checkLight(2, 0, 0));
		leds.setLightOn(2, false);
		assertFalse(leds.checkLight(2, 0, 0));
	}

	@Test
	public void readDataGivesTheSwipedTracks() throws Exception {
		MagneticService magnetic = MagneticStub.asInterface(terminal.magnetic);
		magnetic.startMonitoring("s1");
		// Before any swipe data is placed on the service, readData gives null.
		assertNull(magnetic.readData());
		terminal.data = ";6222021234567890=25121010000000000?".getBytes();
		terminal.blocks.put((byte) 2, new byte[] { 0x12, 0x34 });
		assertArrayEquals(terminal.data, magnetic.readData());
		assertArrayEquals(new byte[] { 0x12, 0x34 }, magnetic.readBlock((byte) 2));
		assertEquals(Collections.singleton("s1"), terminal.monitoring);
	}

	@Test
	public void oneWayReportEventReachesTheService() throws Exception {
		BizProviderService biz = BizProviderStub.asInterface(terminal.bizProvider);
		// All five arguments, including the final null, must arrive in order as the first recorded
		// event.
		biz.reportEvent(7, "pay", Collections.singletonMap("amount", "100"), "c1", null);
		biz.setOption("t", 3);
		assertArrayEquals(new Object[] { 7, "pay", Collections.singletonMap("amount", "100"), "c1", null },
				terminal.events.get(0));
		assertEquals(Integer.valueOf(3), terminal.options.get("t"));
	}

	@Test
	public void registeredCallbackReachesTheServiceUntilCancelled() throws Exception {
		BizProviderService biz = BizProviderStub.asInterface(terminal.bizProvider);
		CallbackStub callback = new CallbackStub() {};
		biz.registerCallback("t", callback);
		// The service holds the very callback object passed in, not a copy.
		assertSame(callback, terminal.callbacks.get("t"));
		// cancel removes the callback registered under the same key.
		biz.cancel("t");
		assertNull(terminal.callbacks.get("t"));
	}
}
