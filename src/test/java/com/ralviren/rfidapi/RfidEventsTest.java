/*
 * Hands an InventoryEvent and a MacErrorEvent to lambda listeners and checks the tag ID, the error
 * code and the event source that come out of them.
 */
package com.ralviren.rfidapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RfidEventsTest {

	@Test
	public void listenersReceiveTheTagAndTheErrorTheEventsCarry() {
		List<Object> got = new ArrayList<>();
		OnInventoryEventListener inventory = e -> got.add(e.GetTagInfo().getFlagID());
		OnMacErrorEventListener macError = e -> got.add(e.GetErrorInfo().macError);
		InventoryTagInfo tag = new InventoryTagInfo();
		// The EPC words 0x3000 and 0xE280 give the ID "3000e280": four lower-case hex digits per
		// word.
		tag.epc = new short[] { 0x3000, (short) 0xE280 };
		MacErrorInfo error = new MacErrorInfo();
		error.macError = 0xFFFFFFFFL;

		InventoryEvent event = new InventoryEvent(this, tag);
		inventory.RadioInventory(event);
		macError.RadioMacError(new MacErrorEvent(this, error));

		assertSame(this, event.getSource());
		assertEquals(List.of("3000e280", 0xFFFFFFFFL), got);
	}
}
