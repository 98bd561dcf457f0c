/*
 * Checks the card readers of four terminal types against a card placed in static fields, which the
 * reader classes poll. Each test starts a search with findIDCard, which reports through a callback
 * that counts hits. It then idles the main looper so posted results run. Finally it checks that
 * transceive relays CHALLENGE and returns the card's reply with one 0 byte appended. The tests
 * also check that a stop, or the end of a search's time, means no hit.
 */
package com.renletro.reader.pos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.nfc.NfcAdapter;
import android.os.SystemClock;

import com.pax.api.PiccManager;
import com.pos.sdk.card.PosCardManager;
import com.yifengcom.yfpos.service.IService;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each terminal's reader searches for the ID card put in front of it and relays its APDUs. */
@RunWith(RobolectricTestRunner.class)
public class PosCardReaderTest {

	/**
	 * The hex of these bytes, "0084000008", is the key the card map answers to.
	 */
	private static final byte[] CHALLENGE = { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 };
	private static final byte[] REPLY = { 0x11, 0x22, (byte) 0x90, 0x00 };
	/**
	 * transceive returns the card's reply followed by one extra 0 byte.
	 */
	private static final byte[] REPLY_AND_0 = { 0x11, 0x22, (byte) 0x90, 0x00, 0 };
	/**
	 * The card answers only an APDU whose uppercase hex matches a key. Here that is CHALLENGE.
	 */
	private final Map<String, byte[]> card = Collections.singletonMap("0084000008", REPLY);
	private final AtomicInteger found = new AtomicInteger();
	/**
	 * Counts every time a search reports a found card.
	 */
	private final NfcAdapter.ReaderCallback callback = tag -> found.incrementAndGet();

	/**
	 * The card fields are static, so a card left in place would be found by the next test's
	 * search.
	 */
	@After
	public void takeTheCardsOut() {
		PiccManager.card = null;
		IService.Stub.card = null;
		PosCardManager.card = null;
	}

	/**
	 * With AsyncTask's executor set to Runnable::run, the search runs inside findIDCard. Its
	 * result still waits on the main looper, which idle() runs.
	 */
	@Test
	public void baifuFindsTheCardAndRelaysItsApdus() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BaifuPosReader reader = new BaifuPosReader();
		reader.init();
		PiccManager.card = card;
		assertTrue(reader.findIDCard(callback));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, found.get());
		assertArrayEquals(REPLY_AND_0, reader.transceive(CHALLENGE));
	}

	/**
	 * First search: no card is present, so the search runs until it gives up. The clock assertion
	 * shows at least 60000 ms passed. Second search: it runs on its own thread and is stopped
	 * before the card appears. The count of 0 shows neither search reported a card.
	 */
	@Test
	@Config(instrumentedPackages = "com.renletro.reader.pos") // the search's clock is the test's
	public void baifuGivesUpAfterAMinuteAndStopEndsASearch() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BaifuPosReader reader = new BaifuPosReader();
		reader.init();
		long start = SystemClock.uptimeMillis();
		reader.findIDCard(callback);
		assertTrue(SystemClock.uptimeMillis() - start >= 60000);

		ExecutorService background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		reader.findIDCard(callback);
		reader.stopFindIDCard();
		PiccManager.card = card;
		background.shutdown();
		// Waits up to 10 s for the background search to finish after stop, so the idle that
		// follows sees any result it posted.
		assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
		shadowOf(getMainLooper()).idle();
		assertEquals(0, found.get());
	}

	/**
	 * init binds to the service mapped to this ComponentName. The idle lets that connection
	 * complete. A search with no card returns true but reports nothing.
	 */
	@Test
	public void yifengFindsTheCardThroughItsServiceAndStopClosesTheField() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.yifengcom.yfpos", "Service"), new IService.Stub());
		YifengPosReader reader = new YifengPosReader(RuntimeEnvironment.getApplication());
		reader.init();
		shadowOf(getMainLooper()).idle();
		assertTrue(reader.findIDCard(callback));
		shadowOf(getMainLooper()).idle();
		assertEquals(0, found.get());

		IService.Stub.card = card;
		reader.findIDCard(callback);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, found.get());
		assertArrayEquals(REPLY_AND_0, reader.transceive(CHALLENGE));
		reader.stopFindIDCard();
		// After stopFindIDCard, transceive returns only the trailing 0 with no card bytes.
		assertArrayEquals(new byte[] { 0 }, reader.transceive(CHALLENGE));
	}

	/**
	 * Passes if stopping before init or any service connection throws nothing.
	 */
	@Test
	public void yifengStopsASearchBeforeItsServiceConnects() {
		new YifengPosReader(RuntimeEnvironment.getApplication()).stopFindIDCard();
	}

	/**
	 * The card arrives only after 60 s have passed, so the first search has ended. transceive then
	 * returns null. icCardTransmitApdu, unlike transceive, returns the card's reply without the
	 * extra 0.
	 */
	@Test
	public void jbPosNfcSearchesThroughReader2AndClosesItAfterItsTime() {
		JBPosNFC reader = new JBPosNFC();
		reader.init();
		assertTrue(reader.findIDCard(callback));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		PosCardManager.card = card;
		assertEquals(0, found.get());
		assertNull(reader.transceive(CHALLENGE));

		reader.findIDCard(callback);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, found.get());
		assertArrayEquals(REPLY_AND_0, reader.transceive(CHALLENGE));
		assertArrayEquals(REPLY, reader.icCardTransmitApdu(CHALLENGE));
	}

	/**
	 * The card's reply is a run of tag, length, value items: 01 02 11 22 and 02 02 90 00.
	 * transceive joins the values to 11 22 90 00 and appends 0. The stop comes before the card is
	 * set, so 60 s of idling gives no hit.
	 */
	@Test
	public void sunriseJbPosNfcJoinsTheTerminalsTlvRepliesAndStopEndsASearch() {
		sunrise.jiebaopos.JBPosNFC reader = new sunrise.jiebaopos.JBPosNFC();
		reader.init();
		reader.findIDCard(callback);
		reader.stopFindIDCard();
		PosCardManager.card = Collections.singletonMap("0084000008",
				new byte[] { 0x01, 0x02, 0x11, 0x22, 0x02, 0x02, (byte) 0x90, 0x00 });
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, found.get());

		assertTrue(reader.findIDCard(callback));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, found.get());
		assertArrayEquals(REPLY_AND_0, reader.transceive(CHALLENGE));
	}
}
