package sunrise.wangpos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import com.renletro.icardreader.model.IDReadCardInfo;

/**
 * Stand-in for the WangPOS terminal module's card reader (the terminal and its SDK can't be had):
 * this is no WangPOS terminal, so isPos() is false and each card call answers that no device is
 * there.
 */
public class WangPOSCardReader {
	private IRegisterICCardLister listener;

	public WangPOSCardReader(Handler handler, Context context) {
	}

	public WangPOSCardReader(Handler handler, Context context, String host, int port, String account, String pwd, String key) {
	}

	public WangPOSCardReader(Handler handler, Context context, String account, String pwd, String key) {
	}

	public boolean isPos() {
		return false;
	}

	public boolean startCheckCard(NfcAdapter.ReaderCallback callback) {
		return false;
	}

	public void stopCheckCard() {
	}

	public boolean cardPowerOn() {
		return false;
	}

	public void cardPowerOff() {
	}

	public byte[] transmitCard(byte[] apdu) {
		return null;
	}

	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo info = new IDReadCardInfo();
		info.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
		return info;
	}

	public int readSimICCID(byte[] iccid) {
		return -1;
	}

	public String readBankCardNum() {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public String readMobileCardInfo() {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public String writeMobileCard(String param) {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public String readMobileICCardSN() {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public boolean writeSimCard(String imsi, String smsNo) {
		return false;
	}

	public void registerSimCard(Tag tag) {
	}

	public void setRegisterICCardLister(IRegisterICCardLister listener) {
		this.listener = listener;
	}
}
