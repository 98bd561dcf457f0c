/*
 * Gets the LED, magnetic-card and business-provider services from the binders of a
 * TerminalService. Each binder is turned into its service interface with asInterface, and each
 * call goes through that interface. The terminal's public fields both supply the swiped card data
 * and record the callbacks and events, so after the calls its own state is printed.
 */
package examples;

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

/**
 * Terminal services over Binder: the terminal's binders (here its stand-in's) are turned into
 * services with asInterface and called through their proxies.
 * Run: mvn -q -Dtest=TerminalServiceExample -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalServiceExample {

	@Test
	public void run() throws Exception {
		TerminalService terminal = new TerminalService();

		// asInterface turns the terminal's LED binder into a LedLightService.
		LedLightService leds = LedLightStub.asInterface(terminal.leds);
		leds.setLightOn(1, true);
		System.out.println("light 1 on: " + leds.checkLight(1, 0, 0));

		MagneticService magnetic = MagneticStub.asInterface(terminal.magnetic);
		magnetic.startMonitoring("session-1");
		// Setting the terminal's data between startMonitoring and readData is the swipe that
		// readData returns.
		terminal.data = ";6222021234567890=25121010000000000?".getBytes(); // a card is swiped
		System.out.println("card read: " + new String(magnetic.readData()));
		magnetic.stopMonitoring("session-1");

		BizProviderService biz = BizProviderStub.asInterface(terminal.bizProvider);
		// Registers a callback under "order-1". The terminal's callbacks map is keyed by that id.
		biz.registerCallback("order-1", new CallbackStub() {});
		// Each reported event adds one entry to the terminal's events, which is printed below.
		biz.reportEvent(1, "pay", Collections.singletonMap("amount", "100"), null, null);
		System.out.println("callbacks kept: " + terminal.callbacks.keySet()
				+ ", events reported: " + terminal.events.size());
		biz.cancel("order-1");
	}
}
