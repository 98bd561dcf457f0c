package sunrise.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.imagpay.spp.SppHandler;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.nfc.SimCardManager;
import com.renletro.util.ByteArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.IcCard;

/**
 * SIM and bank card work over the Bluetooth card writer: the imagpay POS stand-in, paired with the
 * phone, holding the card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SRBtPosReaderTest {
	private static final String MAC = "00:11:22:33:44:55", ICCID = "89860012345678901234";
	private static final String PSE = "315041592E5359532E4444463031", AID = "A0000003330101";
	private final IcCard card = new IcCard();
	private SRBtPosReader reader;

	@Before
	public void pairThePos() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(MAC)));
		SppHandler.card = card;
		card.files.put("2FE2", hex("98680021436587092143"));
		card.files.put("7F206F07", hex("FFFFFFFFFFFFFFFFFF"));
		card.files.put("7FF06F07", hex("FFFFFFFFFFFFFFFFFF"));
		card.records.put("7F106F40", new ArrayList<byte[]>(Arrays.asList(blank(28))));
		card.records.put("7F106F42", new ArrayList<byte[]>(Arrays.asList(blank(40))));
		reader = new SRBtPosReader(RuntimeEnvironment.getApplication());
	}

	@After
	public void takeTheCardOut() {
		SppHandler.card = null;
	}

	private static byte[] hex(String hex) {
		return ByteArrayUtil.hexToBytes(hex);
	}

	private static byte[] blank(int n) {
		byte[] b = new byte[n];
		Arrays.fill(b, (byte) 0xFF);
		return b;
	}

	@Test
	public void aBlankSimIsWrittenAndReadsBackWhatWasWritten() {
		assertTrue(reader.registerBluePos(MAC));
		assertTrue(reader.cardPowerOn());
		SimCardManager sim = new SimCardManager(reader);
		assertEquals("0", sim.checkCard());
		assertEquals(ICCID, sim.queryUsimNumber());
		String smsRecord = "FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF0891683108108300F0FFFFFFFFFFFF";
		String script = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX!A0DC010428"
				+ smsRecord + ",S,,9000";
		assertEquals("0", sim.writeCard(script, ICCID, "460011234567890", "13912345678"));
		assertEquals("-1", sim.checkCard());
		assertEquals("460011234567890", sim.readImsi());
		assertEquals("13800138000", sim.readMsgNumber());
		assertEquals("13912345678", sim.queryPhoneNumber());

		card.proactive = hex("D0118103012181820281028D0604303132333435");
		assertTrue(reader.registerBluePos(MAC));
		assertEquals("303132333435", reader.writeMobileCard("0102"));
	}

	@Test
	public void theWriterReadsTheIccidImsiAndABankCard() {
		reader.registerBluePos(MAC);
		byte[] iccid = new byte[20];
		assertEquals(0, reader.readSimICCID(iccid));
		assertEquals(ICCID, new String(iccid));
		reader.registerBluePos(MAC);
		assertEquals(1, reader.writeIMSI("460011234567890"));
		reader.registerBluePos(MAC);
		assertEquals("460011234567890", reader.queryImsi());

		card.files.put(PSE, hex("6F00"));
		card.records.put(PSE + "01", Collections.singletonList(hex("700B61094F07" + AID)));
		card.files.put(AID, hex("6F00"));
		card.records.put(AID + "02", Collections.singletonList(
				hex("702257106222021234567890D25122010000000F5A0862220212345678905F2403251231")));
		assertEquals("6222021234567890=251231", reader.readBankCardNum());
	}

	@Test
	public void errorsComeBackAsTheCodesResults() {
		assertEquals(IDReadCardInfo.RES_CARD_NO_DERVICE, reader.queryUsimNo());
		reader.registerBluePos(MAC);
		assertEquals("", reader.readBankCardNum());
		card.files.remove("2FE2");
		reader.registerBluePos(MAC);
		IDReadCardInfo info = reader.readCardInfo();
		assertEquals(IDReadCardInfo.RES_CARD_FAILED, info.retCode);
		assertEquals("", info.ICCID);
		reader.registerBluePos(MAC);
		assertEquals("9400", reader.writeScaleCard("", ICCID, "460011234567890", ""));
	}

	@Test
	public void closingTheWriterReleasesItsBluetoothReceiver() {
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(found));
		reader.registerBluePos(MAC);
		reader.closedReader();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(found));
		assertTrue(reader.registerBluePos(MAC));
	}
}
