/*
 * Builds an RFID reader's antenna and read parameters, then hands hand-made inventory and MAC
 * error events to listeners that print them. No reader is involved, so the events go straight into
 * the listeners' methods.
 */
package examples;

import com.ralviren.rfidapi.AntennaPortConfiguration;
import com.ralviren.rfidapi.InventoryEvent;
import com.ralviren.rfidapi.InventoryTagInfo;
import com.ralviren.rfidapi.MacErrorEvent;
import com.ralviren.rfidapi.MacErrorInfo;
import com.ralviren.rfidapi.MemoryBank;
import com.ralviren.rfidapi.OnInventoryEventListener;
import com.ralviren.rfidapi.OnMacErrorEventListener;
import com.ralviren.rfidapi.ReadParms;

import org.junit.Test;

/**
 * RFID API: a reader's parameters built, and its inventory and MAC error events handed to their
 * listeners as a reader raises them.
 * Run: mvn -q -Dtest=RfidExample -Dsurefire.failIfNoSpecifiedTests=false test
 */
public class RfidExample {

	/**
	 * Prints a tag's flag id from GetTagInfo and its RSSI in dBm.
	 */
	static final OnInventoryEventListener PRINT_TAG = e -> System.out.println(
			"tag " + e.GetTagInfo().getFlagID() + " rssi " + e.GetTagInfo().rssi + " dBm");

	/**
	 * Long.toHexString prints the code without leading zeros, so 0x0309 shows as "MAC error
	 * 0x309".
	 */
	static final OnMacErrorEventListener PRINT_ERROR = e -> System.out.println(
			"MAC error 0x" + Long.toHexString(e.GetErrorInfo().macError));

	@Test
	public void run() {
		AntennaPortConfiguration antenna = new AntennaPortConfiguration();
		antenna.powerLevel = 300;
		antenna.dwellTime = 200;
		antenna.numberInventoryCycles = 8192;
		ReadParms read = new ReadParms();
		read.memBank = MemoryBank.TID;
		read.length = 12;
		System.out.println("antenna power " + antenna.powerLevel + ", read " + read.length + " bytes of " + read.memBank);

		// The tag's EPC is three 16-bit words. The listener prints its flag id from them.
		InventoryTagInfo tag = new InventoryTagInfo();
		tag.epc = new short[] { 0x3000, (short) 0xE280, 0x1160 };
		tag.rssi = -52.5f;
		// The test itself is the event source.
		PRINT_TAG.RadioInventory(new InventoryEvent(this, tag));

		MacErrorInfo error = new MacErrorInfo();
		error.macError = 0x0309;
		PRINT_ERROR.RadioMacError(new MacErrorEvent(this, error));
	}
}
