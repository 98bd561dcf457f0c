package com.renletro.reader;

/**
 * Told which decode server a read uses.
 */
public interface IDecodeIDServerListener {

	/**
	 * Called on the reading thread, once for each server that accepted the connect, before the
	 * first step.
	 */
	void getThisServer(String host, int port);
}
