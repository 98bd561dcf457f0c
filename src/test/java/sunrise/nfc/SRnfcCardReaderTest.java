package sunrise.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import com.renletro.icardreader.model.IdentityCardZ;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import device.CardReaderDevice;
import device.IdCardTag;
import device.MifareTag;
import server.ReaderDecodeServer;

/**
 * An ID card tapped on the phone's NFC: the tag stand-in answers the card's steps, the decode server
 * stand-in drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SRnfcCardReaderTest {
	private final IdCardTag tag = new IdCardTag();
	private ReaderDecodeServer server;
	private Activity activity;
	private SRnfcCardReader reader;

	@Before
	public void setUp() throws Exception {
		// The port the server listens on is read back through server.port() and not fixed here.
		server = new ReaderDecodeServer(0, 0, 0);
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		reader = new SRnfcCardReader(new Handler(Looper.getMainLooper()), activity);
		// The reader's first and second servers are both this one, so every read reaches it.
		reader.setTheServer("127.0.0.1", server.port(), "127.0.0.1", server.port());
		tag.card = new CardReaderDevice.Card();
		tag.card.name = "王五";
		// Coded values are read back as text: sex "1" becomes 男.
		tag.card.sex = "1";
		tag.card.nation = "01";
		tag.card.birth = "19800515";
		tag.card.address = "广州市越秀区中山五路1号";
		tag.card.number = "440104198005150013";
		tag.card.authority = "广州市公安局越秀分局";
		// validFrom and validTo come back as periodPrim "2010.01.01-2030.01.01".
		tag.card.validFrom = "20100101";
		tag.card.validTo = "20300101";
		// The 1024-byte photo comes back as an avatar of the same length.
		tag.card.photo = new byte[1024];
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	@Test
	public void aTappedCardIsReadSynchronously() {
		// Hardware, the system feature and the adapter must all report NFC, or
		// EnableSystemNFCMessage returns false.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		shadowOf(adapter).setEnabled(true);
		final IdentityCardZ[] read = new IdentityCardZ[1];
		// The read runs inside the tag callback, and only for tags that isNFC accepts.
		assertTrue(reader.EnableSystemNFCMessage(t -> {
			if (reader.isNFC(t)) read[0] = reader.readCardSync();
		}));
		long start = System.currentTimeMillis();
		shadowOf(adapter).dispatchTagDiscovered(tag.tag());
		// the read ends with the card read, not at the end of its 10 s wait
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertEquals("王五", read[0].name);
		assertEquals("男", read[0].sex);
		assertEquals("440104198005150013", read[0].cardNo);
		assertEquals("2010.01.01-2030.01.01", read[0].periodPrim);
		assertEquals(1024, read[0].avatar.length);
	}

	@Test
	public void theReadUsesTheServerListAndIdentityTheCallerSets() throws Exception {
		// Opening and closing a socket yields a loopback port with no listener. The first server
		// then cannot be reached, and the read must fall back to the second.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		reader.setTheServer("127.0.0.1", closed.getLocalPort(), "127.0.0.1", server.port());
		reader.getManagerInfo().authorise(true);
		// The identity is sent as JSON. The server receives it as a map under IDENTITY.
		reader.setIdentity("{\"USER_ID\":\"u1\"}");
		final List<Integer> used = new ArrayList<Integer>();
		reader.setDecodeServerListener((host, port) -> used.add(port));
		assertTrue(reader.isNFC(tag.tag()));
		assertEquals("440104198005150013", reader.readCardSync().cardNo);
		// Only the server that answered is reported to the listener, not the unreachable first
		// one.
		assertEquals(Collections.singletonList(server.port()), used);
		assertEquals("u1", ((Map) server.lastAccess().get("IDENTITY")).get("USER_ID"));
	}

	@Test
	public void aTagThatIsNoIdCardAfterAGoodReadGivesTheFailCodeAndNoCard() {
		assertTrue(reader.isNFC(tag.tag()));
		assertEquals(0, reader.readCardSync().resCode);
		// A tag with no card after a good read must give -4 and null fields, not the earlier
		// card's data.
		tag.card = null;
		assertTrue(reader.isNFC(tag.tag()));
		IdentityCardZ read = reader.readCardSync();
		assertEquals(-4, read.resCode);
		assertNull(read.cardNo);
		assertNull(read.name);
		// The fail code the reader keeps matches the resCode of the failed read.
		assertEquals(-4, reader.getFailCode());
	}

	@Test
	public void aMifareBlockIsReadInItsOwnSector() {
		MifareTag mifare = new MifareTag();
		// Block 4 is the first block of sector 1, with four blocks per sector in Mifare Classic
		// 1K, so reading it needs sector 1.
		mifare.blocks[4][0] = 0x12;
		Intent tapped = new Intent().putExtra(NfcAdapter.EXTRA_TAG, mifare.tag());
		// The block's 16 bytes come back as 32 hex characters, the first being the 0x12 set above.
		assertEquals("12000000000000000000000000000000",
				reader.doMifareClassicCard(tapped, SRnfcCardReader.READ_MIFARECARD, 4, null));
	}
}
