package sunrise.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.renletro.icardreader.model.IdentityCardZ;

/**
 * The phone's NFC ID card reader as an app uses it: reader mode on and off, a tapped tag taken
 * (isNFC), then the card read, at once (readCardSync) or through the app's Handler.
 */
public interface InfcCardReader {

	boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback readerCallback);

	void DisableSystemNFCMessage();

	/**
	 * The tapped tag must be taken here before any of the reads below.
	 */
	boolean isNFC(Tag tag);

	void readIDCard();

	/**
	 * Returns the card at once; readIDCard reports through the app's Handler instead.
	 */
	IdentityCardZ readCardSync();

	IdentityCardZ readCardSyncWithoutDecrypt();

	void readCardWithIntentWithoutDecrypt();

	int getFailCode();

	void setIdentity(String value);

	void setTheServer(String primaryHost, int primaryPort, String alternateHost, int alternatePort);

	String getServerAddress();

	int getServerPort();

	void handlerMessage(int id, Object msg);

	Context getmContext();
}
