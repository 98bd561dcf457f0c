/*
 * Runs the reader SDK against local servers started in each test, and prints what it gets instead
 * of asserting. serverList: the management server hands the SDK its list of decode servers, then
 * the SDK pings them and picks the fastest. It keeps the chosen index, connects a session to that
 * server and uploads the day's log. otgRead: a device with a card on it is attached as the phone's
 * USB reader through ShadowReaderConnection. OtgCardReader reads the card using the decode server.
 * nfcRead: a tag is dispatched to the NFC adapter, and the reader's reader-mode callback reads the
 * card synchronously.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.CardInfoListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.OtgCardReader;
import com.renletro.reader.ReaderLogger;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderSession;
import com.renletro.reader.ShadowReaderConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import device.CardReaderDevice;
import device.IdCardTag;
import server.ReaderDecodeServer;
import server.ReaderManagementServer;
import sunrise.nfc.SRnfcCardReader;

/**
 * The reader SDK's server list: the management server lists the decode servers, the SDK pings
 * and sorts them, keeps the chosen index, opens a session on the fastest and uploads its log.
 * Then an ID card read with the USB OTG reader, and one tapped on the phone's NFC.
 * mvn -q -Dtest=ReaderExample -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

	@Test
	public void serverList() throws Exception {
		// Marks external storage as mounted for the SDK's storage checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stand-ins on 127.0.0.1: two decode servers, one 60 ms further away, and the management server.
		ReaderDecodeServer near = new ReaderDecodeServer(0, 0, 0), far = new ReaderDecodeServer(0, 0, 60);
		// The last constructor argument is the extra delay that makes the far server slower. The
		// zeros ask for any free port, which port() reports.
		near.start();
		far.start();
		File uploads = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uploads");
		// The management server lists the far server first, so the sorted order after pinging
		// comes from the measured delays.
		ReaderManagementServer manager = new ReaderManagementServer(0, "demo", "demo-pass", uploads,
				far.address(), near.address());
		manager.start();

		ReaderManagerService service = ReaderManagerService.iniManager(RuntimeEnvironment.getApplication());
		// The preferred server is the near one, given with both its port and its manage port.
		service.setManagerInfo(new ManagerInfo().host("127.0.0.1").port(manager.port()).accessAccount("demo")
				.accessPassword("demo-pass").preferServer(new ReaderServerInfo().name("主站").host("127.0.0.1")
						.port(near.port()).mport(near.managePort())));
		service.start();
		// Prints the list before the monitor thread has fetched anything.
		System.out.println("starts from: " + service.servers());
		// Polls up to 100 times, 100 ms apart, so it waits about 10 s at most for both servers to
		// be listed.
		for (int i = 0; i < 100 && service.servers().size() < 2; i++)
			Thread.sleep(100); // its monitor thread fetches the list
		// getService(true) pings the servers. Each one's priority then holds its delay, printed
		// below as milliseconds.
		System.out.println("get services + ping: " + service.getService(true));
		for (Object s : service.servers())
			System.out.println("  " + ((ReaderServerInfo) s).host() + ":" + ((ReaderServerInfo) s).port()
					+ " delay " + ((ReaderServerInfo) s).priority() + " ms");
		ReaderServerInfo fastest = service.fastServer();
		System.out.println("fastest: " + fastest.host() + ":" + fastest.port());
		service.saveServerIndex(0);
		System.out.println("server index kept: " + service.getServerIndex());

		// A session on the server chosen by fastServer, connected with the authorisation built
		// from the manager info.
		ReaderSession session = new ReaderSession(null).setServerInfo(fastest);
		System.out.println("session on the fastest: " + session.connect(service.getManagerInfo().authorise(true)));
		session.disconnect();

		// The upload is named by today's date in yyyy-MM-dd form. The printed size of
		// btreader_log-<date>.txt in the uploads folder shows whether the log arrived.
		ReaderLogger.writeLog("example log line");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		System.out.println("log upload: " + ReaderManager.getManager().upload(today) + ", stand-in has "
				+ new File(uploads, "btreader_log-" + today + ".txt").length() + " bytes");
		// Stops the SDK's service before the servers it talks to are closed.
		service.quit();
		manager.close();
		near.close();
		far.close();
	}

	/**
	 * The reader stand-in, with a card on it, is the phone's USB device; the decode server stand-in
	 * takes the read's steps.
	 */
	@Test
	@Config(shadows = ShadowReaderConnection.class)
	public void otgRead() throws Exception {
		ReaderDecodeServer decode = new ReaderDecodeServer(0, 0, 0);
		decode.start();
		CardReaderDevice device = new CardReaderDevice();
		device.code = "SR20170001".getBytes();
		device.voltage = 4.2f;
		CardReaderDevice.Card card = device.card = new CardReaderDevice.Card();
		card.name = "李四";
		card.sex = "2";
		card.nation = "03";
		card.birth = "19851120";
		card.address = "上海市黄浦区中山东一路1号";
		card.number = "310101198511200022";
		card.authority = "上海市公安局黄浦分局";
		card.validFrom = "20150301";
		card.validTo = "20350301";
		card.photo = new byte[1024];
		// Attaches the device only after its card is filled in, because attach makes it the USB
		// device the reader will open.
		ShadowReaderConnection.attach(device);

		ReaderManagerService.iniManager(RuntimeEnvironment.getApplication());
		// The listener prints the decoded card and each net delay change. The next three arguments
		// print each state, allow a retry while the attempt is below 3, and give the account and
		// key for the read.
		OtgCardReader reader = new OtgCardReader(RuntimeEnvironment.getApplication(), new CardInfoListener() {
			public void idInfoText(byte[] text) {}
			public void idImage(byte[] image) {}
			public void idInfo(IdentityCardZ c) {
				System.out.println("card: " + c.name + " " + c.sex + " " + c.ethnicity + " " + c.birthPrim + " "
						+ c.cardNo + " " + c.address + " " + c.authority + " " + c.periodPrim + ", photo "
						+ c.avatar.length + " bytes");
			}
			public void onNetDelayChange(long delay) {
				System.out.println("net delay: " + delay + " ms");
			}
		}, state -> System.out.print("state " + state + "; "), attempt -> attempt < 3,
				new ManagerInfo().accessAccount("demo").key("00112233445566778899AABBCCDDEEFF"));
		System.out.println("open the reader: " + reader.activateReader());
		System.out.println("device code " + reader.readDeviceId() + ", battery " + reader.readBattery());
		// Points the read at the local decode server instead of the servers from the management
		// list.
		reader.setServerList(new ArrayList(Arrays.asList(new ReaderServerInfo().host("127.0.0.1").port(decode.port()))));
		// Prints the result of a read bounded by a 10000 timeout.
		System.out.println("read: " + reader.readWithTimeout(10000));
		// Releases the reader before its decode server is closed.
		reader.release();
		decode.close();
	}

	/**
	 * The tag stand-in is an ID card tapped on the phone; the decode server stand-in takes the read's
	 * steps.
	 */
	@Test
	public void nfcRead() throws Exception {
		ReaderDecodeServer decode = new ReaderDecodeServer(0, 0, 0);
		decode.start();
		IdCardTag tag = new IdCardTag();
		CardReaderDevice.Card card = tag.card = new CardReaderDevice.Card();
		card.name = "赵六";
		card.sex = "1";
		card.nation = "01";
		card.birth = "19921008";
		card.address = "杭州市西湖区文三路90号";
		card.number = "330106199210080031";
		card.authority = "杭州市公安局西湖分局";
		card.validFrom = "20120601";
		card.validTo = "20320601";
		card.photo = new byte[1024];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// NfcAdapter.getDefaultAdapter returns null unless the NFC feature is declared, so the
		// hardware flag and the feature are set before the adapter is fetched.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		shadowOf(adapter).setEnabled(true);

		// The handler is on the main looper, where this test runs.
		SRnfcCardReader reader = new SRnfcCardReader(new Handler(Looper.getMainLooper()), activity);
		// Both server pairs point at the same local decode server.
		reader.setTheServer("127.0.0.1", decode.port(), "127.0.0.1", decode.port());
		reader.setDecodeServerListener((host, port) -> System.out.println("decode server: " + host + ":" + port));
		// Prints whether reader mode was enabled. Each tag the callback receives is read with
		// readCardSync only if isNFC accepts it.
		System.out.println("reader mode: " + reader.EnableSystemNFCMessage(t -> {
			if (reader.isNFC(t)) {
				IdentityCardZ c = reader.readCardSync();
				System.out.println("card: " + c.name + " " + c.sex + " " + c.ethnicity + " " + c.birthPrim + " "
						+ c.cardNo + " " + c.address + " " + c.authority + " " + c.periodPrim + ", photo "
						+ c.avatar.length + " bytes");
			}
		}));
		// Hands the tag to the callback registered through reader mode, which reads and prints the
		// card.
		shadowOf(adapter).dispatchTagDiscovered(tag.tag());
		reader.closeReader();
		decode.close();
	}
}
