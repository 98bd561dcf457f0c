/*
 * Starts the native screens through the page's bridge and checks what they show and what they send
 * back. A screen started for a result is built from the intent MainActivity started. Its result is
 * fed back with receiveResult, so the page call it causes can be read as the WebView's last URL.
 * The UHF tag screen works through static fields of the reader class, which tests set and read
 * directly.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.uhf.magic.reader;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

// The native screens the page starts: ticket check results, video, UHF tags.
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

	/**
	 * Fresh for each test; the bridge calls below are the ones the page would make.
	 */
	private MainActivity activity;
	private MainActivity.JSInterface page;

	@Before
	public void start() {
		new File("/sdcard/slj").mkdirs();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = (MainActivity.JSInterface) shadowOf(activity.mWebView).getJavascriptInterface("android");
	}

	@Test
	public void aGroupTicketShowsItsHeadCountAndBackToScanningReachesThePage() {
		// A head count of "3" and a staff name make the group ticket screen; the last argument
		// names the page function called on return.
		page.SMRes_CG("", "T1", "西湖", "", "3", "", "", "张三", "2024-05-01", "backToScan");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The success screen is started with request code 5.
		assertEquals(5, started.requestCode);
		Activity cg = Robolectric.buildActivity(SMRes_CG.class, started.intent).setup().get();
		// Read together, the three labels give the head count sentence.
		assertEquals("团体票 3 人", text(cg, R.id.textView_desp) + text(cg, R.id.textView_desp_rs) + text(cg, R.id.textView_desp_rsdw));
		// The name is shown in parentheses.
		assertEquals("(张三)", text(cg, R.id.textView_SYSJ_GZRY));

		// Returning to scanning sets the result that receiveResult hands back below.
		cg.findViewById(R.id.button_ret_sm).performClick();
		shadowOf(activity).receiveResult(started.intent, shadowOf(cg).getResultCode(), shadowOf(cg).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The page function receives the result's FromMars extra as its argument.
		assertEquals("javascript:backToScan('" + shadowOf(cg).getResultIntent().getStringExtra("FromMars") + "')",
				shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void aSingleTicketAndARefusedOneAndTheBackIconAnswerNothing() {
		// A head count of "1" gives the single ticket text, and an empty name leaves the name
		// label empty.
		page.SMRes_CG("", "T2", "西湖", "", "1", "", "", "", "", "backToScan");
		Activity cg = Robolectric.buildActivity(SMRes_CG.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("单人票", text(cg, R.id.textView_desp) + text(cg, R.id.textView_desp_rs) + text(cg, R.id.textView_desp_rsdw));
		assertEquals("", text(cg, R.id.textView_SYSJ_GZRY));

		// The refused ticket screen shows the first argument as its message.
		page.SMRes_SB("票已使用", "T3", "西湖", "", "1", "", "", "", "", "backToScan");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The refused ticket screen is started with request code 6.
		assertEquals(6, started.requestCode);
		Activity sb = Robolectric.buildActivity(SMRes_SB.class, started.intent).setup().get();
		assertEquals("票已使用", text(sb, R.id.textView_desp));
		// The back icon ends the screen; its result must lead to no javascript: call, so the last
		// URL is still the start page.
		sb.findViewById(R.id.FormTitle).performClick();
		shadowOf(activity).receiveResult(started.intent, shadowOf(sb).getResultCode(), shadowOf(sb).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/index.html", shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void theVideoPlaysOncePreparedAndStartsOnlyWhenAskedOrWhenNothingElseCould() {
		// Only showing the seek bar without playing at once leaves the video unstarted; both other
		// cases start it.
		assertEquals(ShadowVideoView.START, play(true, true));
		assertNotEquals(ShadowVideoView.START, play(true, false));
		assertEquals(ShadowVideoView.START, play(false, false));
	}

	/**
	 * Starts the video screen for one pair of flags and checks that the progress bar hides once
	 * the player is prepared. It returns the video's state after preparing.
	 */
	private int play(boolean showSeekBar, boolean playImmediately) {
		page.VlcPlayerActivity("http://127.0.0.1:1/v.mp4", showSeekBar, playImmediately);
		Activity vlc = Robolectric.buildActivity(VlcPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) vlc.findViewById(R.id.surface_view));
		assertEquals("http://127.0.0.1:1/v.mp4", video.getVideoURIString());
		assertEquals(View.VISIBLE, vlc.findViewById(R.id.pb).getVisibility());
		// Calling the prepared listener directly is what hides the bar and, depending on the
		// flags, starts playback.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(View.GONE, vlc.findViewById(R.id.pb).getVisibility());
		return video.getCurrentVideoState();
	}

	@Test
	public void oneSearchListsAndCountsTheTagsAndASelectSendsTheChosenEPC() {
		// The tag list is static, so it is emptied before adding the two tags a search will find.
		reader.m_tags.clear();
		reader.m_tags.add("3000E2801160600002054E4A76D1");
		reader.m_tags.add("3000E28011606000020560C6B3A2");
		page.EPC();
		Activity epc = Robolectric.buildActivity(EPC.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The search fills the count and the spinner from m_tags and keeps the first tag in
		// m_strPCEPC.
		epc.findViewById(R.id.xunka).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(epc, R.id.count));
		Spinner tags = epc.findViewById(R.id.spinner1);
		assertEquals(2, tags.getCount());
		assertEquals("3000E2801160600002054E4A76D1", reader.m_strPCEPC);

		// Selects the second tag, target 4 and action 1, all by position.
		tags.setSelection(1);
		((Spinner) epc.findViewById(R.id.spinnerTarget)).setSelection(4);
		((Spinner) epc.findViewById(R.id.spinnerAction)).setSelection(1);
		((EditText) epc.findViewById(R.id.Address)).setText("18");
		// The address "18" is read as hex, giving m_nPTR 0x18, which is 24. The mask is the chosen
		// EPC without its first two hex digits: 26 digits, 13 bytes, 104 bits.
		epc.findViewById(R.id.xuanka).performClick();
		assertEquals((byte) 0x85, reader.m_selPa);
		assertEquals(0x18, reader.m_nPTR);
		assertArrayEquals(reader.stringToBytes("00E28011606000020560C6B3A2"), reader.m_mask);
		assertEquals((byte) 104, reader.m_maskLenBits);
	}

	@Test
	public void aSelectBeforeAnyTagOrWithAnEmptyOrNonHexAddressSendsNothing() {
		reader.m_tags.clear();
		// Cleared so that any select which gets through would set it.
		reader.m_mask = null;
		page.EPC();
		Activity epc = Robolectric.buildActivity(EPC.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The first select comes before any search, when there is no tag.
		epc.findViewById(R.id.xuanka).performClick();
		reader.m_tags.add("3000E2801160600002054E4A76D1");
		epc.findViewById(R.id.xunka).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a search finds one tag, an empty address and a non-hex address each send nothing.
		for (String address : new String[] {"", "xy"}) {
			((EditText) epc.findViewById(R.id.Address)).setText(address);
			epc.findViewById(R.id.xuanka).performClick();
		}
		assertNull(reader.m_mask);
	}

	/**
	 * Returns the text of the TextView with this id on the given screen.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
