package com.renletro.reader;

import com.renletro.apdu.ApduFrame;

/**
 * A link to a reader: frames to the reader and its replies back (null when none came), and raw
 * commands.
 */
public interface ReaderTransport {

	ApduFrame transmit(ApduFrame frame);

	/**
	 * Raw bytes out and the raw reply back, with no framing.
	 */
	byte[] send_cmd_to_reader(byte[] cmd);
}
