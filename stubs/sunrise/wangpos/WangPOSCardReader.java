package sunrise.wangpos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import com.renletro.posadapter.PosCardAdapter;

/**
 * Stand-in for the WangPOS terminal module's card reader (the terminal and its SDK can't be had):
 * this is no WangPOS terminal, so, like the adapter stand-in, isPos() is false and each card call
 * answers that no device is there.
 */
public class WangPOSCardReader extends PosCardAdapter {

	public WangPOSCardReader(Handler handler, Context context) {
	}

	public WangPOSCardReader(Handler handler, Context context, String host, int port, String account, String pwd, String key) {
	}

	public WangPOSCardReader(Handler handler, Context context, String account, String pwd, String key) {
	}

	public boolean startCheckCard(NfcAdapter.ReaderCallback callback) {
		return false;
	}

	public void stopCheckCard() {
	}

	public void registerSimCard(Tag tag) {
	}
}
