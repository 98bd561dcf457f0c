/*
 * Opens the date, time and date-and-time pickers through the page's calls, turns their wheels with
 * synthetic touches, closes them with OK or Cancel and checks the javascript: URL the WebView then
 * loads. picker() takes the intent MainActivity started for a result, checks its class and request
 * code, and builds that activity from the same intent. close() clicks a button and hands the
 * picker's result back to MainActivity. The main looper is then idled so the URL is loaded. The
 * last test drives a WheelView on its own to pin down how drags map to items and to listener
 * calls.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.normevex.shalijin.rlsj.NumericWheelAdapter;
import com.normevex.shalijin.rlsj.OnWheelChangedListener;
import com.normevex.shalijin.rlsj.OnWheelScrollListener;
import com.normevex.shalijin.rlsj.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// The page asks for a date (XZRl, 1), a time (XZSj, 2) or both (XZRlSj, 3) and gets the choice back in its function.
@RunWith(RobolectricTestRunner.class)
public class DateTimePickersTest {

	private MainActivity main;
	private MainActivity.JSInterface page;
	/**
	 * Set by picker() and read by close(), so close() must come after a picker() call.
	 */
	private ShadowActivity.IntentForResult started;

	@Before
	public void start() {
		new File("/sdcard/slj").mkdirs();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = (MainActivity.JSInterface) shadowOf(main.mWebView).getJavascriptInterface("android");
	}

	private Activity picker(Class<? extends Activity> type, int requestCode) {
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// Built from the intent MainActivity sent, so the picker sees the values the page passed.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	// the wheel at index of the picker with this id
	private static WheelView wheel(Activity picker, int id, int index) {
		return (WheelView) ((ViewGroup) picker.findViewById(id)).getChildAt(index);
	}

	// drags the wheel up by items' heights (down when negative): the following items come to the middle
	private static void drag(WheelView wheel, int items) {
		// Example: items = 1 with an item height of h moves the touch from 500 to 500 - h, all at
		// the same x.
		float y = 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		y -= items * wheel.getItemHeight();
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private String close(Activity picker, int button) {
		picker.findViewById(button).performClick();
		// Passes the result code and intent the picker set back to MainActivity, as the system
		// would after the picker finishes.
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) main.mWebView).getLastLoadedUrl();
	}

	@Test
	public void aDateFromThePageMovedOneDayComesBack() {
		page.XZRl("2024-03-05", "showXZ");
		Activity picker = picker(XZRl.class, 1);
		// Wheel 2 of dp_test moves the day, so 05 becomes 06.
		drag(wheel(picker, R.id.dp_test, 2), 1);
		assertEquals("javascript:showXZ('2024-03-06')", close(picker, R.id.but_qd));
	}

	@Test
	public void aTimeFromThePageMovedOneMinuteComesBack() {
		page.XZSj("09:30", "showXZ");
		Activity picker = picker(XZSj.class, 2);
		// Wheel 1 of tp_test moves the minute, so 30 becomes 31.
		drag(wheel(picker, R.id.tp_test, 1), 1);
		assertEquals("javascript:showXZ('09:31')", close(picker, R.id.but_qd));
	}

	@Test
	public void bothComeBackAndTheDayKeepsWithinTheMonth() {
		page.XZRlSj("2024-01-31", "09:30", "showXZ");
		Activity picker = picker(XZRlSj.class, 3);
		// The month wheel goes forward one, from January 31 to February, and the day is cut to 29,
		// the last day of February 2024. The hour wheel then goes back one, from 09 to 08.
		drag(wheel(picker, R.id.dp_test, 1), 1);
		drag(wheel(picker, R.id.tp_test, 0), -1);
		assertEquals("javascript:showXZ('2024-02-29','08:30')", close(picker, R.id.but_qd));
	}

	@Test
	public void cancelReturnsNoValue() {
		page.XZRlSj("2024-01-31", "09:30", "showXZ");
		// Cancel calls the page's function with no arguments.
		assertEquals("javascript:showXZ()", close(picker(XZRlSj.class, 3), R.id.but_qx));
	}

	@Test
	public void aMalformedDateLeavesThePickerAtToday() {
		// Slashes instead of dashes: the picker does not take the value and starts at today.
		page.XZRl("2024/03/05", "showXZ");
		Activity picker = picker(XZRl.class, 1);
		Calendar today = Calendar.getInstance();
		// Drags forward unless today is the month's last day, where the wheel's end would hold; on
		// that day it drags back instead.
		int step = today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH) ? 1 : -1;
		drag(wheel(picker, R.id.dp_test, 2), step);
		today.add(Calendar.DAY_OF_MONTH, step);
		assertEquals("javascript:showXZ('" + new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()) + "')",
				close(picker, R.id.but_qd));
	}

	@Test
	public void anUntouchedPickerReturnsWhatItShows() {
		// The time is read before and after, so a minute turning over during the test still
		// matches one of them.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		page.XZSj("", "showXZ");
		String time = close(picker(XZSj.class, 2), R.id.but_qd);
		String after = new SimpleDateFormat("HH:mm").format(new Date());
		assertTrue(time, time.equals("javascript:showXZ('" + before + "')") || time.equals("javascript:showXZ('" + after + "')"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Today's date, in the form the page sends, comes back unchanged.
		page.XZRl(today, "showXZ");
		assertEquals("javascript:showXZ('" + today + "')", close(picker(XZRl.class, 1), R.id.but_qd));
	}

	@Test
	public void draggingOneItemHeightMovesOneItemAndTellsTheListeners() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new NumericWheelAdapter(0, 9));
		wheel.setCurrentItem(4);
		final StringBuilder told = new StringBuilder();
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				told.append(" changed " + oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				told.append(" started");
			}
			public void onScrollingFinished(WheelView w) {
				told.append(" finished");
			}
		});
		drag(wheel, 1);
		drag(wheel, -2);
		// Each drag gives one started, one changed reporting old>new, then one finished. The -2
		// drag moves two items back, from 5 to 3.
		assertEquals(" started changed 4>5 finished started changed 5>3 finished", told.toString());
		// the ends hold
		drag(wheel, -5);
		// From 3, five items back would be -2, but the wheel stops at 0.
		assertEquals(0, wheel.getCurrentItem());
	}
}
