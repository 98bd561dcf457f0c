package com.renletro.reader;

/**
 * Told of the reader's and the server link's states: 0, 3 reader connected, 4 no network,
 * 5 connecting, 6 connected, 10-16 the steps of a read (ReadIDCardDriver.STATE_*).
 */
public interface ReaderListener {

	/**
	 * May be called on the link's thread with its lock held.
	 */
	void stateChanged(int state);
}
