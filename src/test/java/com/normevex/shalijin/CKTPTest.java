/*
 * Drives the page's CKTP, CKTP_1, CKTP_2 and DownLoadFlashPic calls through the bridge object the
 * WebView holds under "android", then checks the image viewer dialog, the files written under SLJ
 * and the paths the local server logged. Each test gets a fresh server on a free port and a fresh
 * MainActivity. The handler records every requested path in requests, which tests read to prove
 * that a download did or did not happen. Work off the main thread is awaited with waitFor, which
 * idles the main looper between sleeps so that posted UI work runs.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Gallery;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// Images come from a local server on 127.0.0.1 (images under /img/; under /slow/ a 10 x 20 image, held back until the
// test lets it go; any other path is 404) and land in /sdcard/slj/.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CKTPTest {

	/**
	 * Downloads and the placeholder are expected in this folder; tests delete files here first so
	 * that an exists() check proves the page call wrote them.
	 */
	private static final String SLJ = "/sdcard/slj/";
	/**
	 * The server's handler thread adds to this while the test thread reads it, so a copy-on-write
	 * list is used.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Each test gets its own latch. A test that never counts it down makes a /slow/ request wait
	 * out the 3-second limit in the handler.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	/**
	 * The same object the page calls into, so the tests reach the app exactly as the page's
	 * JavaScript would.
	 */
	private MainActivity.JSInterface page;

	@Before
	public void start() throws Exception {
		new File(SLJ).mkdirs();
		// This asset is the body for every /img/ request. The first test expects the bitmap shown
		// from it to be 64 x 48.
		final byte[] jpg = Files.readAllBytes(Paths.get("src/main/assets/tpjzd.jpg"));
		ByteArrayOutputStream small = new ByteArrayOutputStream();
		// A 10 x 20 PNG, a different size from the asset, so the slow test can tell which image
		// ended up on screen.
		Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, small);
		// Port 0 lets the system choose a free port, which url() reads back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			boolean slow = exchange.getRequestURI().getPath().startsWith("/slow/");
			boolean image = slow || exchange.getRequestURI().getPath().startsWith("/img/");
			byte[] body = slow ? small.toByteArray() : jpg;
			if (slow) {
				try {
					// The wait is bounded, so a test that never releases still gets its reply. An
					// interrupt only sends the reply sooner.
					release.await(3, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// A length of -1 sends the 404 with no body, which is why nothing is written for other
			// paths.
			exchange.sendResponseHeaders(image ? 200 : 404, image ? body.length : -1);
			if (image) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.mWebView);
		page = (MainActivity.JSInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, before the next test starts its own.
		server.stop(0);
	}

	@Test
	public void theChosenImageIsDownloadedAndShownThenItsNeighboursLandOnDisk() throws Exception {
		for (int i = 0; i < 3; i++) {
			new File(SLJ + "cktp" + i + ".jpg").delete();
		}
		// Three URLs joined by '|||' with index "1". The chosen image must already be on disk when
		// the viewer appears, while its two neighbours are only waited for afterwards.
		page.CKTP_2(url("img/cktp0.jpg") + "|||" + url("img/cktp1.jpg") + "|||" + url("img/cktp2.jpg"), "1");
		waitFor(() -> viewer() != null);
		assertEquals(3, viewer().getCount());
		assertEquals(1, viewer().getSelectedItemPosition());
		assertTrue(new File(SLJ + "cktp1.jpg").exists());
		// The adapter's view for position 1 must be a MyImageView whose bitmap was decoded from
		// the served 64 x 48 asset.
		Bitmap shown = ((BitmapDrawable) ((MyImageView) viewer().getAdapter().getView(1, null, viewer())).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		assertEquals(48, shown.getHeight());
		// The loading dialog is a static field of MainActivity and must be closed by the time the
		// viewer shows.
		assertFalse(MainActivity.CKTP_LoadingDialog.isShowing());
		waitFor(() -> new File(SLJ + "cktp0.jpg").exists() && new File(SLJ + "cktp2.jpg").exists());
		// Exactly one request per image: the chosen image is not fetched again, and the neighbours
		// are not fetched twice.
		for (int i = 0; i < 3; i++) {
			assertEquals(1, Collections.frequency(requests, "/img/cktp" + i + ".jpg"));
		}
	}

	@Test
	public void imagesOnDiskAreShownWithoutADownloadAndTheSlideshowStartsAtTheFirst() throws Exception {
		// onDisk copies the asset into place first, so none of these URLs should be requested.
		String list = onDisk("cktp3.jpg") + "|||" + onDisk("cktp4.jpg");
		page.CKTP_2(list, "1");
		// With every file present, idling the main looper is enough to open the viewer; nothing
		// has to cross the network.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, viewer().getSelectedItemPosition());
		// CKTP takes no index and opens at position 0, even right after CKTP_2 chose 1.
		page.CKTP(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, viewer().getSelectedItemPosition());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void anIndexPastTheEndShowsTheFirstImage() throws Exception {
		// Index 5 with only two entries falls back to position 0 instead of failing.
		page.CKTP_1(onDisk("cktp3.jpg") + "|||" + onDisk("cktp4.jpg"), "5");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, viewer().getCount());
		assertEquals(0, viewer().getSelectedItemPosition());
	}

	@Test
	public void anEntryWithoutASlashShowsNothing() {
		// The first entry has no '/'. In that case no dialog opens, and the second, valid URL is
		// not fetched either.
		page.CKTP_1("cktp5.jpg|||" + url("img/cktp6.jpg"), "0");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void anImageThatCannotBeDownloadedShowsThePlaceholder() throws Exception {
		// Deleted first, so the later check shows the placeholder was written to disk when /gone/
		// answered 404.
		new File(SLJ + "tpjzd.jpg").delete();
		page.CKTP(url("gone/cktp7.jpg"));
		waitFor(() -> viewer() != null);
		assertTrue(new File(SLJ + "tpjzd.jpg").exists());
		// Position 0 still gets an image view, which shows the placeholder in place of the missing
		// image.
		assertTrue(viewer().getAdapter().getView(0, null, viewer()) instanceof MyImageView);
	}

	@Test
	public void anImageNotOnDiskIsFetchedWhileTheScreenGoesOnAndThenShown() throws Exception {
		new File(SLJ + "cktp8.png").delete();
		// cktp3 is already on disk, while cktp8 comes from /slow/ and is held until release is
		// counted down.
		page.CKTP_1(onDisk("cktp3.jpg") + "|||" + url("slow/cktp8.png"), "0");
		shadowOf(Looper.getMainLooper()).idle();
		Gallery gallery = (Gallery) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.gallery);
		// Selecting position 1 asks for the image that is not on disk while its request is still
		// held.
		gallery.setSelection(1, false);
		assertTrue(MainActivity.CKTP_Dialog.isShowing());
		release.countDown();
		// Polls at most 100 times, and each round moves the main looper's clock on by 100 ms so
		// that delayed posts run.
		for (int i = 0; i < 100 && MainActivity.CKTP_Dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Bitmap shown = ((BitmapDrawable) ((MyImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
		// 10 x 20 is the /slow/ image, so the file downloaded late replaced what position 1
		// showed.
		assertEquals(10, shown.getWidth());
		assertEquals(20, shown.getHeight());
	}

	@Test
	public void anEntryWithoutASlashInTheViewerShowsThePlaceholder() throws Exception {
		// A slash-less entry after a valid one still opens the viewer; only that entry's position
		// gets the placeholder.
		page.CKTP_1(onDisk("cktp3.jpg") + "|||cktp5.jpg", "0");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer().getAdapter().getView(1, null, viewer()) instanceof MyImageView);
	}

	@Test
	public void theStartPictureLandsAsZxxt() throws Exception {
		File zxxt = new File(SLJ + "zxxt.png");
		zxxt.delete();
		// Whatever the URL's file name, the start picture is expected on disk as zxxt.png.
		page.DownLoadFlashPic(url("img/flash.jpg"), "", "");
		waitFor(zxxt::exists);
		// Exactly one request, to the given path.
		assertEquals(Collections.singletonList("/img/flash.jpg"), requests);
	}

	/**
	 * The path is given without a leading slash, and the port is whichever one the system picked
	 * for this test's server.
	 */
	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	private String onDisk(String name) throws Exception {
		// Overwrites any earlier copy so the file is present before the page call. The returned
		// /img/ URL would serve the same asset if it were fetched.
		Files.copy(Paths.get("src/main/assets/tpjzd.jpg"), Paths.get(SLJ + name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return url("img/" + name);
	}

	private Gallery viewer() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null until some dialog has been shown, which lets waitFor poll for the viewer's
		// appearance.
		return dialog == null ? null : (Gallery) dialog.findViewById(R.id.gallery);
	}

	/**
	 * Checks up to 200 times, 50 ms apart (about 10 s of sleeping), idling the main looper after
	 * each sleep. The final assert fails the test if the condition never held.
	 */
	private void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
