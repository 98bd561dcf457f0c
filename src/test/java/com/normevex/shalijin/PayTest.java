/*
 * Runs WeChat and Alipay payment, and WeChat sharing, through the page's bridge against a local
 * PayServer. Each pay call asks the back end at backEnd for an order. WeChat then starts a
 * request, which the test turns into WXPayEntryActivity; Alipay runs its own payment. Either
 * outcome comes back as a javascript: call read from the WebView. Replies arrive from another
 * thread, so the helpers poll started activities, toasts or the last URL for up to about 5 s while
 * idling the main looper.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.normevex.shalijin.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.PayServer;

// The pay back end is its stand-in on 127.0.0.1; WeChat and Alipay answer "cancelled" unless a test sets them paid.
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Started fresh for each test on a free port.
	 */
	private HttpServer server;
	/**
	 * Base address of the pay routes; each test appends WXpaySign or AlipaySign.
	 */
	private String backEnd;
	private MainActivity activity;
	private WebView webView;
	private MainActivity.JSInterface page;

	@Before
	public void start() throws Exception {
		server = PayServer.start(0);
		backEnd = "http://127.0.0.1:" + server.getAddress().getPort() + "/Pay/";
		// Grants every permission so the activity asks for none at start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().getPermissions());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.mWebView;
		page = (MainActivity.JSInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@After
	public void stop() {
		server.stop(0);
		// Restores the defaults so that a paid result set by one test does not carry into the
		// next.
		WXAPIFactory.errCode = -2;
		PayTask.resultStatus = "6001";
	}

	@Test
	public void weiXinPayTellsThePageNotPaidThenPaid() throws Exception {
		// errCode -2 gives '0' and errCode 0 gives '1'.
		assertEquals("javascript:payDone('0')", weiXinPay());
		WXAPIFactory.errCode = 0;
		assertEquals("javascript:payDone('1')", weiXinPay());
	}

	private String weiXinPay() throws Exception {
		// An amount of "1" gives a valid order, so the WeChat request is started.
		page.WeiXinPay("payDone", backEnd + "WXpaySign", "Body", "Subject", "1", "T1", "", "", "");
		Intent answer = awaitStarted(activity);
		// Building the entry activity from that intent delivers the answer; the activity must
		// finish by itself after reporting to the page.
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void aRefusedOrderShowsTheBackEndsMessageAndSendsNoRequest() throws Exception {
		// An amount of "0" is refused by the back end.
		page.WeiXinPay("payDone", backEnd + "WXpaySign", "Body", "Subject", "0", "T1", "", "", "");
		// Waits for a toast with the error prefix; the rest of the toast text is the back end's
		// message.
		for (int i = 0; i < 100 && !ShadowToast.getTextOfLatestToast().startsWith("返回错误"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("返回错误invalid TotalAmount", ShadowToast.getTextOfLatestToast());
		// No WeChat request is started for a refused order.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aliPayTellsThePageNotPaidThenPaid() throws Exception {
		// resultStatus "6001" reports not paid and "9000" reports paid, each as two arguments.
		assertEquals("javascript:payDone('0','0')", aliPay());
		PayTask.resultStatus = "9000";
		assertEquals("javascript:payDone('1','1')", aliPay());
	}

	private String aliPay() throws Exception {
		// Clears the last URL so that a javascript: call from an earlier run cannot end the wait.
		webView.loadUrl("about:blank");
		page.AliPay("payDone", backEnd + "AlipaySign", "Body", "Subject", "0.01", "T1", "", "", "");
		for (int i = 0; i < 100 && !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void thePayButtonSendsTheRequestBuiltFromTheBackEndsReply() throws Exception {
		// The pay screen reads its back end address from this setting.
		page.SPIn("ZFJKDZ_IN", backEnd + "WXpaySign");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		pay.findViewById(R.id.appay_btn).performClick();
		Intent answer = awaitStarted(pay);
		// Both values come from the back end's reply to the pay screen's request.
		assertEquals("wx123456789020_1", answer.getStringExtra("prepayId"));
		assertEquals("app data", answer.getStringExtra("extData"));
	}

	@Test
	public void theShareAnswersThePageWithItsResultCode() {
		// The share starts an activity, and its intent is then delivered to PayActivity.
		page.WeiXinSharePage("shared", "http://127.0.0.1/page", "title", "text", "");
		Intent share = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(PayActivity.class, share).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The page function receives result '1'.
		assertEquals("javascript:shared('1')", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void anOrderTextWithSpacesAndAmpersandsReachesTheBackEnd() throws Exception {
		// The body and subject hold spaces, an ampersand and Chinese text, and the order still
		// comes back with T1 in its prepay id.
		page.WeiXinPay("payDone", backEnd + "WXpaySign", "连环日记 测试", "Tea & cake", "1", "T1", "", "", "");
		Intent answer = awaitStarted(activity);
		assertEquals("wxT1_1", answer.getStringExtra("prepayId"));
		webView.loadUrl("about:blank");
		page.AliPay("payDone", backEnd + "AlipaySign", "连环日记 测试", "Tea & cake", "0.01", "T1", "", "", "");
		for (int i = 0; i < 100 && !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Alipay still reports not paid, since resultStatus is at its default.
		assertEquals("javascript:payDone('0','0')", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aReplyThatIsNoOrderIsShownToTheUser() throws Exception {
		// Answers 200 with a body that is not an order.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", exchange -> {
			byte[] body = "Service Unavailable".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		down.start();
		try {
			String url = "http://127.0.0.1:" + down.getAddress().getPort() + "/Pay/WXpaySign";
			page.SPIn("ZFJKDZ_IN", url);
			Robolectric.buildActivity(PayActivity.class).setup().get().findViewById(R.id.appay_btn).performClick();
			assertTrue(awaitToast("异常："));
			// Cleared so that the second wait sees only the toast from WeiXinPay.
			ShadowToast.reset();
			page.WeiXinPay("payDone", url, "Body", "Subject", "1", "T1", "", "", "");
			assertTrue(awaitToast("异常："));
		} finally {
			down.stop(0);
		}
	}

	private boolean awaitToast(String start) throws Exception {
		// String.valueOf turns a missing toast into "null", so the loop keeps waiting instead of
		// failing on null.
		for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start);
	}

	// the pay request WeChat answers: its answer starts WXPayEntryActivity
	private Intent awaitStarted(Activity from) throws Exception {
		// Peeking does not consume the intent, so it is still there for getNextStartedActivity
		// below.
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(from).getNextStartedActivity();
	}
}
