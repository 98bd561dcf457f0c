/*
 * Restarts MainApplication as a Meizu, Xiaomi or OPPO device and checks how it registers for push.
 * On the Meizu path the token and its times sit in static fields of MainActivity. A token older
 * than PushManager.EXPIRE_TIME seconds is renewed, then posted with the stored phone number to the
 * address in BDToken_ForMeiZu. start() clears that static state and points the setting at a local
 * server that records each body; stop() shuts the server down.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.meizu.cloud.pushsdk.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

// Each test sets the maker, then starts the application again as a device of that maker would.
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The running application, so onCreate can be called again after the maker is changed.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	/**
	 * Bodies of every token post, written from the server's thread.
	 */
	private final List<String> posts = new CopyOnWriteArrayList<String>();
	private HttpServer tokenServer;

	@Before
	public void start() throws Exception {
		new File("/sdcard/slj").mkdirs();
		// Clears the static AHandler, the Meizu flag and the token, so nothing carries over from
		// an earlier test.
		ReflectionHelpers.setStaticField(MainApplication.class, "AHandler", null);
		MainApplication.APP_MeiZuPostTokenFlag = false;
		MainActivity.meizu_Token = "";
		// the token endpoint answers code 0 for a known phone number, 1 otherwise
		tokenServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tokenServer.createContext("/token", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			posts.add(body);
			// Replies code 0 only when the body holds the quoted number 13800000000.
			byte[] reply = ("{\"code\":\"" + (body.contains("\"13800000000\"") ? "0" : "1") + "\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		tokenServer.start();
		set("BDToken_ForMeiZu", "http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/token");
	}

	@After
	public void stop() {
		tokenServer.stop(0);
	}

	@Test
	public void meizuRegistersAtStartAndAnExpiredTokenIsRenewedAndPostedWithThePhoneNumber() throws Exception {
		set("phoneNumber", "13800000000");
		// onCreate reads this maker to choose the push service.
		ShadowBuild.setManufacturer("Meizu");
		app.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		String token = MainActivity.meizu_Token;
		assertTrue(token, token.startsWith(MainApplication.APP_ID_MeiZuPush + "-"));
		assertEquals(PushManager.EXPIRE_TIME, MainActivity.meizu_ExpireTime);
		// Registering alone posts nothing.
		assertTrue(posts.isEmpty());

		// a fresh token is kept; an expired one is cleared and asked for again, then posted
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A fresh token leaves the post flag false after 5 s of looper time.
		assertFalse(MainApplication.APP_MeiZuPostTokenFlag);
		// Moves the get time back by EXPIRE_TIME + 1 seconds, converted to milliseconds, so the
		// token counts as expired.
		MainActivity.meizu_GetTime = new Date(System.currentTimeMillis() - (PushManager.EXPIRE_TIME + 1) * 1000L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(MainApplication.APP_MeiZuPostTokenFlag);
		assertEquals(token, MainActivity.meizu_Token);
		// Renewing the token resets the get time to now.
		assertTrue(System.currentTimeMillis() - MainActivity.meizu_GetTime.getTime() < 60000);
		assertEquals(1, posts.size());
		// Exactly one post, carrying the stored phone number and the token as deviceId.
		assertTrue(posts.get(0), posts.get(0).contains("\"phoneNumber\": \"13800000000\",\"deviceId\": \"" + token + "\""));
	}

	@Test
	public void aTokenPostWithAnotherCodeIsTriedAgainAndNoPhoneNumberPostsNothing() throws Exception {
		// With the flag set, registering posts the token.
		MainApplication.APP_MeiZuPostTokenFlag = true;
		set("phoneNumber", "13900000000");
		PushManager.register(app, "id", "key");
		shadowOf(Looper.getMainLooper()).idle();
		// The server answers code 1 for this number, and the second post shows the token was sent
		// once more.
		assertEquals(2, posts.size());

		set("phoneNumber", "");
		PushManager.register(app, "id", "key");
		shadowOf(Looper.getMainLooper()).idle();
		// With no phone number, registering still sets the token but posts nothing.
		assertEquals(2, posts.size());
		assertTrue(MainActivity.meizu_Token.startsWith("id-"));
	}

	@Test
	public void xiaomiRegistersOnlyFromTheMainProcess() {
		// A process with this pid and the service's process name, so onCreate sees itself running
		// outside the main process.
		ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":YBXXMessageRemberBasic", Process.myPid(), null);
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(service));
		ShadowBuild.setManufacturer("Xiaomi");
		app.onCreate();
		assertNull(MiPushClient.getRegId(app));

		// Renamed to the package name, the same pid now counts as the main process.
		service.processName = app.getPackageName();
		app.onCreate();
		assertNotNull(MiPushClient.getRegId(app));
	}

	@Test
	public void oppoKeepsWhetherThePhoneSupportsItsPush() {
		ShadowBuild.setManufacturer("OPPO");
		app.onCreate();
		assertFalse(MainApplication.getoppoCanPushFlag());

		PackageInfo pushService = new PackageInfo();
		// Installing this package is what makes the OPPO check report push support.
		pushService.packageName = "com.coloros.mcs";
		shadowOf(app.getPackageManager()).installPackage(pushService);
		app.onCreate();
		assertTrue(MainApplication.getoppoCanPushFlag());
	}

	private static void set(String key, String value) throws Exception {
		ShareFun.SPIn_Sub(key, value, "/sdcard/slj/", "File.txt");
	}
}
