/*
 * Calls callWebService through the page bridge and waits for the callback URL: a reachable SOAP
 * server answers with the echoed request, and an unreachable one leaves the callback with the text
 * null.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SoapService;

// SOAP calls from the page, through the ksoap2 replacement, to the SOAP service stand-in on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private WebView webView;
	private MainActivity.JSInterface page;

	@Before
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.mWebView;
		page = (MainActivity.JSInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@Test
	public void theServiceReplyComesBackToThePage() throws Exception {
		// Port 0 lets the system pick a free port, and stopping in finally frees it even when the
		// assert fails.
		HttpServer server = SoapService.start(0);
		try {
			// The names "a|||b" and values "1|||<2&" split on "|||" into the pairs a=1 and b=<2&,
			// which come back in the reply unescaped.
			page.callWebService("http://127.0.0.1:" + server.getAddress().getPort() + "/WebService.asmx", "Echo", "http://tempuri.org/",
					"http://tempuri.org/Echo", "a|||b", "1|||<2&", "showSetting");
			assertEquals("javascript:showSetting('EchoResponse{EchoResult=http://tempuri.org/Echo \"http://tempuri.org/Echo\" a=1 b=<2&; }')", awaitPage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anUnreachableServiceGivesThePageNull() throws Exception {
		page.callWebService("http://127.0.0.1:1/WebService.asmx", "Echo", "http://tempuri.org/", "http://tempuri.org/Echo", "", "", "showSetting");
		assertEquals("javascript:showSetting('null')", awaitPage());
	}

	private String awaitPage() throws InterruptedException {
		// Polls up to 100 × 50 ms, idling the main looper each round, and returns the last URL
		// even if no javascript: call arrived.
		for (int i = 0; i < 100 && !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(webView).getLastLoadedUrl();
	}
}
