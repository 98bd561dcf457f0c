package com.renletro.access;

import com.renletro.apdu.ApduFrame;

import java.io.IOException;

/**
 * The channel an AccessHandler asks for access on.
 */
public interface AccessChannel {

	void send(ApduFrame frame) throws IOException;

	ApduFrame receive() throws IOException;

	/**
	 * Keeps a value the server granted (its ACCESS_ID) on the channel.
	 */
	void put(String key, Object value);
}
