/*
 * Reads an ID card through OtgCardReader, with ShadowReaderConnection linking it to an in-memory
 * CardReaderDevice and a ReaderDecodeServer on loopback decoding the data. The listener keeps the
 * text, photo and card it receives, and the state callback records each state. The retry policy
 * records every attempt number it is asked about. readWithTimeout results checked here are 0 read,
 * -8 no card, -9 no server reachable, -3 no reply, -10 no server list and -6 an unusable answer.
 */
package com.renletro.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renletro.icardreader.model.IdentityCardZ;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.CardReaderDevice;
import server.ReaderDecodeServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReaderConnection.class)
public class OtgCardReaderTest {
	private final CardReaderDevice device = new CardReaderDevice();
	private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<Integer> attempts = new ArrayList<Integer>();
	private final List<byte[]> texts = new ArrayList<byte[]>();
	private IdentityCardZ card;
	private byte[] image;
	private ReaderDecodeServer server;
	private OtgCardReader reader;

	@Before
	public void attachReader() throws Exception {
		server = new ReaderDecodeServer(0, 0, 0);
		server.start();
		// The device is attached before the manager and reader are created, and activateReader
		// must then return 0.
		ShadowReaderConnection.attach(device);
		ReaderManagerService.iniManager(RuntimeEnvironment.getApplication());
		CardInfoListener listener = new CardInfoListener() {
			public void idInfoText(byte[] text) { texts.add(text); }
			public void idImage(byte[] photo) { image = photo; }
			public void idInfo(IdentityCardZ read) { card = read; }
			public void onNetDelayChange(long delay) {}
		};
		// add always returns true, so the policy's answer is attempt < 4, and every number asked
		// lands in attempts.
		reader = new OtgCardReader(RuntimeEnvironment.getApplication(), listener, states::add,
				attempt -> attempts.add(attempt) && attempt < 4,
				new ManagerInfo().accessAccount("acc").key("00112233445566778899AABBCCDDEEFF"));
		assertEquals(0, reader.activateReader());
		reader.setServerList(new ArrayList(Arrays.asList(new ReaderServerInfo().host("127.0.0.1").port(server.port()))));
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	/**
	 * The photo is 1024 bytes with only the first 512 set to 0x5A, so a copy that drops or shifts
	 * bytes fails the array checks.
	 */
	static CardReaderDevice.Card card() {
		CardReaderDevice.Card c = new CardReaderDevice.Card();
		c.name = "张三";
		c.sex = "1";
		c.nation = "01";
		c.birth = "19900102";
		c.address = "北京市东城区景山前街4号";
		c.number = "11010119900102001X";
		c.authority = "北京市公安局东城分局";
		c.validFrom = "20110801";
		c.validTo = "20210801";
		c.photo = new byte[1024];
		Arrays.fill(c.photo, 0, 512, (byte) 0x5A);
		return c;
	}

	@Test
	public void theCardOnTheReaderComesOutThroughTheDecodeServer() throws Exception {
		device.card = card();
		// Sex "1" and nation "01" come out as 男 and 汉, the dates are formatted as in
		// IdentityCardZ, the photo reaches both the card and idImage, and the last state is 16.
		assertEquals(0, reader.readWithTimeout(10000));
		assertEquals("张三", card.name);
		assertEquals("男", card.sex);
		assertEquals("汉", card.ethnicity);
		assertEquals("1990年01月02日", card.birthPrim);
		assertEquals("北京市东城区景山前街4号", card.address);
		assertEquals("11010119900102001X", card.cardNo);
		assertEquals("北京市公安局东城分局", card.authority);
		assertEquals("2011.08.01-2021.08.01", card.periodPrim);
		assertArrayEquals(device.card.photo, card.avatar);
		assertArrayEquals(device.card.photo, image);
		assertEquals(Integer.valueOf(16), states.get(states.size() - 1));
	}

	@Test
	public void noCardEndsAtOpeningWithoutRetrying() throws Exception {
		// With no card the read stops at opening (last state 10) before any server round, so the
		// policy is never asked.
		assertEquals(-8, reader.readWithTimeout(10000));
		assertEquals(Integer.valueOf(10), states.get(states.size() - 1));
		assertNull(card);
		assertEquals(0, attempts.size());
	}

	@Test
	public void failedRoundsAreTriedAgainWhileThePolicyAllows() throws Exception {
		device.card = card();
		// Nothing listens on the closed server's port; the policy is asked about attempts 2 and 3
		// before -9 comes back.
		server.close();
		assertEquals(-9, reader.readWithTimeout(10000)); // no server
		assertEquals(Arrays.asList(2, 3), attempts);

		// Accepts each connection and closes it at once, so connecting works but no reply ever
		// comes; closing the socket later makes accept throw, which ends the thread.
		ServerSocket drops = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) drops.accept().close();
			} catch (IOException e) {
			}
		}).start();
		reader.setServerList(new ArrayList(Arrays.asList(new ReaderServerInfo().host("127.0.0.1").port(drops.getLocalPort()))));
		assertEquals(-3, reader.readWithTimeout(10000)); // no reply
		drops.close();
		assertNull(card);
	}

	@Test
	public void afterTwoFailuresTheNextServerIsTried() throws Exception {
		device.card = card();
		// The port is freed right after binding, so the first entry refuses connections; after
		// attempts 2 and 3 the second entry is used and the read succeeds.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		reader.setServerList(new ArrayList(Arrays.asList(new ReaderServerInfo().host("127.0.0.1").port(closed.getLocalPort()),
				new ReaderServerInfo().host("127.0.0.1").port(server.port()))));
		assertEquals(0, reader.readWithTimeout(10000));
		assertEquals("11010119900102001X", card.cardNo);
		assertEquals(Arrays.asList(2, 3), attempts);
	}

	@Test
	public void noServerAtAllIsReportedAsNoServer() throws Exception {
		device.card = card();
		reader.setServerList(null);
		assertEquals(-10, reader.readWithTimeout(3000));
	}

	@Test
	public void aMobileAnswerThatIsNotTheCardsJsonFailsAndHandsNothingOn() throws Exception {
		device.card = card();
		reader.managerInfo.accessAccount("china_mobile"); // the decode server stand-in answers the card's data, not JSON
		assertEquals(-6, reader.readWithTimeout(10000));
		assertEquals(0, texts.size());
		assertNull(card);
	}

	@Test
	public void batteryAndDeviceCodeComeFromTheReader() throws Exception {
		// 4.05 V reads as 0.5, and the ten ASCII digit bytes 0x30 to 0x39 come back as hex after
		// twelve zero digits.
		device.voltage = 4.05f;
		device.code = "0123456789".getBytes();
		assertEquals(0.5, reader.readBattery(), 1e-6);
		assertEquals("000000000000" + "30313233343536373839", reader.readDeviceId());
	}
}
