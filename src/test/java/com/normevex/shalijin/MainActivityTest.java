/*
 * Drives MainActivity under Robolectric through the JavaScript bridge the page sees as "android".
 * It checks the start page, the permission request, the settings kept in /sdcard/slj/File.txt, and
 * file opening. Each test starts from the activity, WebView and bridge that start() builds, and
 * calls bridge methods directly, as the page would. Results are read back from shadows: the
 * WebView's last loaded URL, started activities, toasts and dialogs. Work posted to the main
 * looper only takes effect once the test idles that looper.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The app's paths are the device's /sdcard/slj/; under Robolectric that is the same path on this machine.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Built fresh before each test, with every permission the activity asks for already granted.
	 */
	private MainActivity activity;
	private WebView webView;
	private MainActivity.JSInterface page;

	@Before
	public void start() {
		// The settings file and downloaded files live in this folder, so it must exist before the
		// activity writes to it.
		new File("/sdcard/slj").mkdirs();
		// Granting everything getPermissions() returns means this activity has nothing left to
		// request at start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().getPermissions());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.mWebView);
		// This is the same object the page calls; casting it lets tests call its methods with no
		// JavaScript.
		page = (MainActivity.JSInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@Test
	public void appStartsOnTheStartPageWithEveryCallOnIt() throws Exception {
		assertSame(activity, MainApplication.getMainActivity());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		// Reads the shipped page so that each bridge method can be matched to a call in it.
		InputStream in = activity.getAssets().open("index.html");
		String html = new String(in.readAllBytes(), "UTF-8");
		// Only methods marked @JavascriptInterface can be reached from the page. Each one must
		// appear in the HTML as "android.<name>(", and the method name is the failure message.
		for (Method m : MainActivity.JSInterface.class.getMethods()) {
			if (m.isAnnotationPresent(JavascriptInterface.class)) {
				assertTrue(m.getName(), html.contains("android." + m.getName() + "("));
			}
		}
	}

	@Test
	public void theStartAsksForStorageAndLocationAndARefusalIsToldToTheUser() {
		// Fine location is denied before this second activity starts, so it has something to
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
		MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(started).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertEquals(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"), Arrays.asList(request.requestedPermissions));
		// 0 is PackageManager.PERMISSION_GRANTED, so with all four granted no toast appears.
		started.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { 0, 0, 0, 0 });
		assertNull(ShadowToast.getLatestToast());
		// A single -1 (PERMISSION_DENIED) among the four, here at index 2, is enough to show the
		// warning toast.
		started.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { 0, 0, -1, 0 });
		assertEquals("未允许存储或定位权限，文件、图片和定位功能将无法使用", ShadowToast.getTextOfLatestToast());
		// The activity from start() had every permission, so it requested none.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void aSettingComesBackToThePageFunction() throws Exception {
		page.SPIn("SPJKDI_IN", "http://127.0.0.1:1");
		page.SPIn("UID", "u1");
		// A second write to the same key replaces the first, so the page receives the port-2
		// address.
		page.SPIn("SPJKDI_IN", "http://127.0.0.1:2");
		page.SPOut("SPJKDI_IN", "showSetting");
		// SPOut posts its javascript: call to the main looper, so it reaches the WebView only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:showSetting('http://127.0.0.1:2')", shadowOf(webView).getLastLoadedUrl());
		// the services read the same file with no page function
		assertEquals("u1", ShareFun.SPOut_Sub_Sub("UID", "", "/sdcard/slj/", "File.txt"));
		// A key that was never written yields the default passed in, here the empty string.
		assertEquals("", ShareFun.SPOut_Sub_Sub("never_set", "", "/sdcard/slj/", "File.txt"));
	}

	@Test
	public void aFileIsDownloadedThenOpened() throws Exception {
		File file = new File("/sdcard/slj/report.pdf");
		// Removing any earlier copy forces the first call below to download.
		file.delete();
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", exchange -> {
			byte[] body = "%PDF-1.4 report".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			page.XZDAWJ("http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf");
			// The file is missing, so the bridge starts DownloadActivity for a result with request
			// code 25 instead of opening anything.
			ShadowActivity.IntentForResult download = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(25, download.requestCode);
			// Cleared so that assertOpened later sees only the intent that opens the file.
			shadowOf(activity).clearNextStartedActivities();

			Activity downloader = Robolectric.buildActivity(DownloadActivity.class, download.intent).setup().get();
			// Waits up to 100 rounds of 50 ms, about 5 s, for the download to finish, idling the
			// main looper each round.
			for (int i = 0; i < 100 && !downloader.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			// Hands the downloader's result back to MainActivity, which then opens the saved file.
			shadowOf(activity).receiveResult(download.intent, shadowOf(downloader).getResultCode(), shadowOf(downloader).getResultIntent());
			assertOpened(file, "application/pdf");

			// once on disk, the same address opens the file without a download
			page.XZDAWJ("http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf");
			assertOpened(file, "application/pdf");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anAddressWithNoFileNameShowsTheAddressError() {
		// The address ends in "/", so it carries no file name.
		page.XZDAWJ("http://127.0.0.1:1/files/");
		assertEquals(activity.getString(R.string.title_XZDKWJ_DZCW),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither a download nor an opening is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aLocalAddressOpensTheLocalFileAndDownloadsNothing() throws Exception {
		File file = new File("/sdcard/slj/notes.txt");
		Files.write(file.toPath(), "notes".getBytes("UTF-8"));
		// An address starting with DKFJWJ/ names a file already in /sdcard/slj/.
		page.XZDAWJ("DKFJWJ/notes.txt");
		assertOpened(file, "text/plain");
	}

	private void assertOpened(File file, String type) {
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertEquals(type, open.getType());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
