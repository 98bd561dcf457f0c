package com.normevex.shalijin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test): launches MainActivity as a device would, prints what the screen shows and saves a
 * screenshot to target/AppStart.png. Run: mvn -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start and resume, so the page is already
		// loaded.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.mWebView);
		// Robolectric records the URL it was asked to load instead of rendering it.
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("MainActivity shows mWebView with " + url + ", JavaScript "
				+ (webView.getSettings().getJavaScriptEnabled() ? "on" : "off"));
		// Robolectric's WebView runs no HTML: list the page's buttons, each a call into the app.
		String page = new String(activity.getAssets().open("index.html").readAllBytes(), "UTF-8");
		// Matches only buttons written exactly as <button onclick="...">label</button>; others are
		// not listed.
		Matcher button = Pattern.compile("<button onclick=\"([^\"]*)\">([^<]*)</button>").matcher(page);
		while (button.find()) {
			System.out.println("  [" + button.group(2) + "] -> " + button.group(1));
		}

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size because setup() made the activity visible; NATIVE graphics
		// mode draws real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/AppStart.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/AppStart.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
	}
}
