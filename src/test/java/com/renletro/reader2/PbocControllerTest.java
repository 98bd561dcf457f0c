/*
 * Runs PBOC transactions through the controller held by the ReaderManager2 singleton. The card
 * kind, track data and application lists come from static fields. Every callback the controller
 * makes is recorded by a dynamic proxy, as its method name and arguments. After each start or
 * selection the tests idle the main looper, so the posted callbacks run. They then check the
 * recorded steps in order: card found, application list, result, timeout error, and no callbacks
 * at all once stopped. The last test checks the TLV packing, TLV parsing and amount normalising in
 * Utils.
 */
package com.renletro.reader2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.callback.PbocCallback;
import com.renletro.util.AppContext;
import com.renletro.util.Utils;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PBOC transaction through ReaderManager2 finds the card presented to the terminal's EMV core. */
@RunWith(RobolectricTestRunner.class)
public class PbocControllerTest {

	/**
	 * Each entry holds the callback method's name, then its argument array if it had any.
	 */
	private final List<Object[]> steps = new ArrayList<Object[]>();
	private final PbocCallback callback = (PbocCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { PbocCallback.class }, (proxy, method, args) -> {
				// The handler returns null for every call. A PbocCallback method with a primitive
				// return type would fail when unboxing that null.
				steps.add(args == null ? new Object[] { method.getName() } : new Object[] { method.getName(), args });
				return null;
			});

	/**
	 * Starts a transaction with mode 1, an amount of 100 and the given timeout in seconds. It
	 * idles the main looper so the callbacks caused by the start are recorded before it returns.
	 */
	private PbocController start(int timeoutSeconds) throws Exception {
		PbocController pboc = ReaderManager2.getInstance().getPboc();
		pboc.startPboc(1, new Intent().putExtra("amount", 100L).putExtra("timeout", timeoutSeconds), callback);
		shadowOf(getMainLooper()).idle();
		return pboc;
	}

	/**
	 * Resets the static card kind to 0, so the next test does not find a card left by this one.
	 */
	@After
	public void takeTheCardAway() {
		PosEmvCoreManager.cardKind = 0;
	}

	/**
	 * Only onCardFound is called. The masked number keeps the first 6 and last 4 of the 19 digits
	 * and puts 9 asterisks between them. The expiry date "2512" is the four digits after '=' in
	 * the second track. The tracks pass through unchanged, including the null first entry.
	 */
	@Test
	public void aMagneticStripeGivesItsCardFromTrack2AndAllItsTracks() throws Exception {
		PosEmvCoreManager.cardKind = 4;
		PosEmvCoreManager.tracks = new String[] { null, "6222021234567890123=25121010000000000", "996222021234567890123=1561560000" };
		start(30);
		assertEquals(1, steps.size());
		assertEquals("onCardFound", steps.get(0)[0]);
		Object[] args = (Object[]) steps.get(0)[1];
		assertEquals(258, args[0]);
		Intent card = (Intent) args[1];
		assertEquals("6222021234567890123", card.getStringExtra("cardNumber"));
		assertEquals("622202*********0123", card.getStringExtra("maskedCardNumber"));
		assertEquals("2512", card.getStringExtra("expiryDate"));
		assertArrayEquals(new boolean[] { true, true }, card.getBooleanArrayExtra("trackFlags"));
		assertArrayEquals(new String[] { null, "6222021234567890123=25121010000000000", "996222021234567890123=1561560000" },
				card.getStringArrayExtra("tracks"));
	}

	/**
	 * The steps come in the order onCardFound (first argument 259), onReady, then onList with the
	 * application names. selectApplication takes a 1-based index: 2 becomes selectedApp 1, and 3
	 * becomes 2. Choosing the third name, which is listed in blockedApps, ends in onError with
	 * code -1 and state "PBOC".
	 */
	@Test
	public void anIcCardListsItsApplicationsAndTheChosenOneGoesOnlineOrIsRefused() throws Exception {
		PosEmvCoreManager.cardKind = 1;
		PosEmvCoreManager.apps = Arrays.asList("PBOC DEBIT", "PBOC CREDIT", "PBOC ECASH");
		PosEmvCoreManager.blockedApps = Arrays.asList("PBOC ECASH");
		PbocController pboc = start(30);
		assertEquals("onCardFound", steps.get(0)[0]);
		assertEquals(259, ((Object[]) steps.get(0)[1])[0]);
		assertEquals("onReady", steps.get(1)[0]);
		assertEquals("onList", steps.get(2)[0]);
		assertEquals(PosEmvCoreManager.apps, ((Object[]) steps.get(2)[1])[0]);
		pboc.selectApplication(2);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, PosEmvCoreManager.selectedApp);
		assertEquals(4, steps.size());
		assertEquals("onCancel", steps.get(3)[0]);

		steps.clear();
		start(30).selectApplication(3);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, PosEmvCoreManager.selectedApp);
		assertEquals("onError", steps.get(3)[0]);
		assertEquals(-1, ((Intent) ((Object[]) steps.get(3)[1])[0]).getIntExtra("code", 0));
		assertEquals("PBOC", ((Intent) ((Object[]) steps.get(3)[1])[0]).getStringExtra("state"));
	}

	/**
	 * With no card, 5 s of idling yields onError with code -8. After stop, transDepth is back to 0
	 * and 60 s of idling produce no callback, so the pending timeout was cancelled.
	 */
	@Test
	public void noCardTimesOutAndStopEndsTheTransaction() throws Exception {
		start(5);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("onError", steps.get(0)[0]);
		assertEquals(-8, ((Intent) ((Object[]) steps.get(0)[1])[0]).getIntExtra("code", 0));

		steps.clear();
		start(5).stop();
		assertEquals(0, AppContext.getInstance().transDepth);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, steps.size());
	}

	/**
	 * A length of 300 (0x012C) goes in long form as 82 01 2C. With the two-byte tag 9F02, the
	 * total is 2 + 3 + 300 = 305. parseTlv returns the tag, the offset of the value and its
	 * length. For the one-byte tag 5A with a length of 5, the value starts at 2 and the total is
	 * 7.
	 */
	@Test
	public void utilsPacksTlvAndNormalisesAmounts() {
		byte[] dst = new byte[310];
		assertEquals(305, Utils.packTlv((short) 0x9F02, new byte[300], 0, dst, 0, 300));
		assertArrayEquals(new byte[] { (byte) 0x9F, 0x02, (byte) 0x82, 0x01, 0x2C }, Arrays.copyOf(dst, 5));
		assertArrayEquals(new short[] { (short) 0x9F02, 5, 300 }, Utils.parseTlv(dst, 0));
		assertEquals(7, Utils.packTlv((short) 0x5A, new byte[] { 1, 2, 3, 4, 5 }, 0, dst, 0, 5));
		assertArrayEquals(new short[] { 0x5A, 2, 5 }, Utils.parseTlv(dst, 0));
		// As checked here, "12.5" loses its dot, "0012" loses its zeros, "012" stays as it is, and
		// null gives "0".
		assertEquals("125", Utils.normalizeAmount("12.5"));
		assertEquals("12", Utils.normalizeAmount("0012"));
		assertEquals("012", Utils.normalizeAmount("012"));
		assertEquals("0", Utils.normalizeAmount(null));
	}
}
