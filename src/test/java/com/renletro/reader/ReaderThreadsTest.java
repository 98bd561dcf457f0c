package com.renletro.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bluetooth and wrapped-reader threads, made without their drivers: BluetoothReaderDriver and
 * ReadIDCardDriver end at class initialisation (UUID.fromString("")), so no read of theirs runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderThreadsTest {

	@Test
	public void theNetDelayIsTheServerPriorityPlus150UntilMeasured() {
		// A priority of 40 gives 40 + 150 = 190 ms; a priority of -1 stays -1, not 149, so an
		// unmeasured server reports -1 from both threads.
		ReaderSession pinged = new ReaderSession(null).setServerInfo(new ReaderServerInfo().priority(40));
		ReaderSession unpinged = new ReaderSession(null).setServerInfo(new ReaderServerInfo().priority(-1));
		assertEquals(190, new CommandRunner(null, null, pinged).getNetDelay());
		assertEquals(-1, new CommandRunner(null, null, unpinged).getNetDelay());
		assertEquals(190, new BtTransactionThread(null, null, pinged).getNetDelay());
		assertEquals(-1, new BtTransactionThread(null, null, unpinged).getNetDelay());
	}
}
