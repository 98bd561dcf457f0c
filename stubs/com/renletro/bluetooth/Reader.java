package com.renletro.bluetooth;

import com.renletro.apdu.ApduFrame;
import com.renletro.reader.ReaderTransport;

/**
 * Stand-in for the reader's native library (libcmccreader) that this class binds, which can't be
 * had: on the readers it serves, it takes a read's open, auth and read-info steps with the reader
 * itself over the link it is given, with the key that the key server sent. Plain: it hands each
 * step to the reader as a frame over the link and gives back the data of the reader's reply (null
 * for none); the key is kept.
 */
public class Reader {
	static byte[] key;

	public static void setKey(byte[] readerKey) {
		key = readerKey;
	}

	public static byte[] read_cmcc0(Object link) {
		return step(link, new ApduFrame().setCommand((byte) 0x90));
	}

	public static byte[] read_cmcc2(Object link, byte[] frame) {
		return step(link, new ApduFrame().parse(frame));
	}

	public static byte[] read_cmcc3(Object link, byte[] frame) {
		return step(link, new ApduFrame().parse(frame));
	}

	private static byte[] step(Object link, ApduFrame frame) {
		ApduFrame reply = ((ReaderTransport) link).transmit(frame);
		return reply == null ? null : reply.getData();
	}
}
