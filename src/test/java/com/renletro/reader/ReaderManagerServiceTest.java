/*
 * Tests ReaderManagerService against two ReaderDecodeServer instances on loopback, near and far,
 * where far is expected to rank after near. A ReaderManagementServer serves the server list to
 * account acc. getService(true) fetches the list and sorts it by the measured delay, which is kept
 * as priority. An entry that cannot be reached gets Integer.MAX_VALUE, and fastServer is the first
 * entry.
 */
package com.renletro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.renletro.apdu.ApduFrame;
import com.renletro.apdu.ApduMessage;
import com.renletro.json.JsonArray;
import com.renletro.util.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import server.ReaderDecodeServer;
import server.ReaderManagementServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderManagerServiceTest {
	private ReaderDecodeServer near, far;
	private ReaderManagementServer manager;
	private ReaderManagerService service;
	private File uploads;
	private String unreachable;

	@Before
	public void decodeServers() throws IOException {
		near = new ReaderDecodeServer(0, 0, 0);
		far = new ReaderDecodeServer(0, 0, 100);
		near.start();
		far.start();
		// The port is bound and closed at once, so an entry naming it, in both port fields, cannot
		// be reached.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		unreachable = "127.0.0.1:" + closed.getLocalPort() + ":" + closed.getLocalPort();
		closed.close();
		uploads = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uploads");
		service = ReaderManagerService.iniManager(RuntimeEnvironment.getApplication());
		service.setServers(new ArrayList());
	}

	/**
	 * Starts a management server that accepts only acc/pwd and returns the given entries, then
	 * points the service at it with near as the preferred server; the password lets a test send a
	 * wrong one.
	 */
	private void manage(String password, String... services) throws IOException {
		manager = new ReaderManagementServer(0, "acc", "pwd", uploads, services);
		manager.start();
		service.setManagerInfo(new ManagerInfo().host("127.0.0.1").port(manager.port()).accessAccount("acc")
				.accessPassword(password).preferServer(new ReaderServerInfo().name("主站").host("127.0.0.1")
						.port(near.port()).mport(near.managePort())));
	}

	@After
	public void close() throws Exception {
		if (manager != null) manager.close();
		near.close();
		far.close();
	}

	private ReaderServerInfo server(int i) {
		return (ReaderServerInfo) service.servers().get(i);
	}

	@Test
	public void theListIsSortedByMeasuredDelayAndTheLogUploaded() throws Exception {
		// Entries come as unreachable, far, near and must end as near, far, unreachable.
		manage("pwd", unreachable, far.address(), near.address());
		assertEquals(ReaderManager.REP_SUCCESS_SERVICE, service.getService(true));
		assertEquals(near.port(), server(0).port());
		assertEquals(far.port(), server(1).port());
		assertEquals(Integer.MAX_VALUE, server(2).priority());
		assertSame(server(0), service.fastServer());
		service.saveServerIndex(2);
		assertEquals(2, service.getServerIndex());

		// writeLog only writes once storage is mounted; upload(today) then sends that file, which
		// the management server keeps under the same name in uploads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReaderLogger.writeLog("上传的日志");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(ReaderManager.REP_UPLOAD_SUCESS, ReaderManager.getManager().upload(today));
		File got = new File(uploads, "btreader_log-" + today + ".txt");
		assertTrue(new String(Files.readAllBytes(got.toPath()), "UTF-8").contains("上传的日志"));
	}

	@Test
	public void withNoServerReachableTheFastestIsThePreferredOne() throws Exception {
		manage("pwd", unreachable);
		assertEquals(ReaderManager.REP_SUCCESS_SERVICE, service.getService(true));
		assertEquals(Integer.MAX_VALUE, server(0).priority());
		// With no entry reachable, fastServer falls back to the ManagerInfo's preferred server.
		assertSame(service.getManagerInfo().preferServer(), service.fastServer());
	}

	@Test
	public void withoutAPreferredServerTheListIsStillSortedByDelay() throws Exception {
		service.setManagerInfo(new ManagerInfo());
		service.setServers(new ArrayList(Arrays.asList(
				new ReaderServerInfo().host("127.0.0.1").port(far.port()).mport(far.managePort()),
				new ReaderServerInfo().host("127.0.0.1").port(near.port()).mport(near.managePort()))));
		service.checkNetwork(null);
		assertEquals(near.port(), server(0).port());
		assertEquals(far.port(), server(1).port());
	}

	@Test
	public void aReplyWithANonZeroStatusIsAnAuthenticationFailure() throws Exception {
		manage("wrong", near.address());
		// A wrong password gets a reply with a non-zero status, reported as a validation failure
		// with no servers stored.
		assertEquals(ReaderManager.REP_VALIDATION_FAILURE, service.getService(true));
		assertTrue(service.servers().isEmpty());
	}

	@Test
	public void theCachedListIsUsedWhenTheManagementServerIsDown() throws Exception {
		manage("pwd", far.address(), near.address());
		service.getService(true);
		service.saveToCache();
		// far's delay is kept so the check below can show the cached entry comes back with it.
		int delay = server(1).priority();
		manager.close();
		service.setServers(new ArrayList());
		// With the management server closed and no forced fetch, getService() fails; start() must
		// still restore the saved list in sorted order with far's delay.
		assertEquals(ReaderManager.REP_CONNECT_FAILURE, service.getService());
		service.start();
		try {
			assertEquals(near.port(), server(0).port());
			assertEquals(far.port(), server(1).port());
			assertEquals(delay, server(1).priority());
		} finally {
			service.quit();
		}
	}

	@Test
	public void theAccessRequestCarriesAccountEncryptedPasswordAndDelays() throws Exception {
		manage("pwd", near.address(), far.address());
		service.getService(true);
		// The key is given as spaced hex, and the spaces are removed before it becomes bytes for
		// the decrypt below; server(1) is far, so far records the request.
		String key = "00 11 22 33 44 55 66 77 88 99 AA BB CC DD EE FF";
		ReaderSession session = new ReaderSession(null).setServerInfo(server(1));
		assertEquals(0, session.connect(service.getManagerInfo().authorise(true).key(key)));
		session.disconnect();

		ApduMessage access = far.lastAccess();
		assertEquals("acc", access.get("ACCESS_ACCOUNT"));
		// The password travels as the hex of its AES/ECB/PKCS5 encryption under that key, and
		// decrypting it must give back pwd.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ByteArrayUtil.hexToBytes(key.replace(" ", "")), "AES"));
		byte[] password = ByteArrayUtil.hexToBytes((String) access.get("ACCESS_PASSWORD"));
		assertEquals("pwd", new String(aes.doFinal(password), "UTF-8"));
		JsonArray delays = (JsonArray) access.get("SERVER_NET_DELAY");
		// SERVER_NET_DELAY has one object per server in list order, each with its IP and a DELAY
		// equal to that entry's priority; NET_DELAY is the connected server's own delay.
		assertEquals(server(0).priority(), delays.getJsonObject(0).getIntValue("DELAY"));
		assertEquals(server(1).priority(), delays.getJsonObject(1).getIntValue("DELAY"));
		assertEquals("127.0.0.1", delays.getJsonObject(1).getString("IP"));
		assertEquals(server(1).priority(), access.get("NET_DELAY"));
	}

	@Test
	public void quitEndsTheMonitorThreadAlsoAfterTheReceiverWasReleased() throws Exception {
		manage("pwd", near.address());
		service.start();
		Thread monitor = null;
		while (monitor == null || monitor.getState() != Thread.State.TIMED_WAITING) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.isAlive() && t.getName().equals("BACKGROUND-NET-CHACK-THREAD")) monitor = t;
			}
		}
		// The receiver is released first, and the thread must still be dead as soon as quit
		// returns.
		service.unRegisterReceiver();
		service.quit();
		assertFalse(monitor.isAlive());
	}

	@Test
	public void aSessionClosesItsSocketWhenConnectingOrAUnicomDisconnectFails() throws Exception {
		List<Integer> states = new ArrayList<Integer>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ReaderSession session = new ReaderSession(states::add)
					.setServerInfo(new ReaderServerInfo().host("127.0.0.1").port(server.getLocalPort()));
			// With an empty ManagerInfo connect fails with -9 after opening the socket; reading
			// the accepted end to EOF shows the session closed it.
			assertEquals(-9, session.connect(new ManagerInfo()));
			assertClosed(server.accept());

			// With this account connect returns 0 although the peer never writes; shutting the
			// peer's output makes disconnect fail, after which the last state is 4 and the socket
			// must still be closed.
			assertEquals(0, session.connect(new ManagerInfo().accessAccount("unicom_china")));
			Socket peer = server.accept();
			peer.shutdownOutput();
			session.disconnect();
			assertEquals(4, (int) states.get(states.size() - 1));
			assertClosed(peer);
		}
	}

	/**
	 * Reads until end of stream, which only comes once the session has closed its end; the 2 s
	 * timeout makes the read throw otherwise.
	 */
	private static void assertClosed(Socket peer) throws IOException {
		peer.setSoTimeout(2000);
		InputStream in = peer.getInputStream();
		while (in.read() != -1) {
		}
		peer.close();
	}

	@Test
	public void aFrameTooLongToPackIsAnErrorAndNothingIsSent() {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// 5000 data bytes are too long to pack, so writePacket throws before writing any byte.
		ApduFrame frame = new ApduFrame().setData(new byte[5000]);
		assertThrows(IOException.class, () -> ReaderConnection.writePacket(null, frame, new DataOutputStream(sent)));
		assertEquals(0, sent.size());
	}

	@Test
	public void withoutADeviceIdTheTerminalIsNamedByItsWifiMac() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted but no device id is set, so the Wi-Fi MAC is used,
		// upper-cased.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("02:1A:2B:3C:4D:5E", ReaderUtil.deviceIdOrMac(app));
	}

	@Test
	public void anAfternoonErrorReportCarriesA24HourEndTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Picks a zone where the local hour is 15: at 10:00 UTC, (27 - 10) % 24 - 12 = 5 hours
		// ahead gives 15:00; at 20:00 UTC, 7 - 12 = -5 also gives 15:00.
		int hoursAhead = (27 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12;
		TimeZone.setDefault(new SimpleTimeZone(hoursAhead * 3600000, "afternoon"));
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			ReaderUtil.sendReport(-3, new ManagerInfo(), "127.0.0.1", server.getLocalPort(), "");
			try (Socket peer = server.accept()) {
				peer.setSoTimeout(5000);
				byte[] frame = peer.getInputStream().readAllBytes();
				// Skips a 6-byte header and one trailing byte to reach the JSON; characters 8 and
				// 9 of END_TIME are the hour, which must be at least 12, so a 12-hour clock's 03
				// fails.
				String hour = new JSONObject(new String(frame, 6, frame.length - 7, "UTF-8")).getString("END_TIME")
						.substring(8, 10);
				assertTrue(hour, Integer.parseInt(hour) >= 12);
			}
		} finally {
			// The default zone is shared by the whole JVM, so it is restored even when the test
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
