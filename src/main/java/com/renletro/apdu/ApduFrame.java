package com.renletro.apdu;

import com.renletro.as.LengthDecoder;

/**
 * A frame between the SDK, the reader and the servers:
 * [header 2][length 2][command][param][data][tail]. The length (least significant byte first)
 * counts command, param and data. In a reply the param byte is the status (0 = done). The header
 * is 0x55 then the target (0xAA; the server's frames 16); the tail is the XOR of command, param
 * and data unless one is set.
 */
public class ApduFrame {
	private byte[] header = { 0x55, (byte) 0xAA };
	private byte command;
	private byte param;
	private byte[] data = new byte[0];
	private Byte tail;

	public ApduFrame setHeader(byte[] header) {
		this.header = header;
		return this;
	}

	public ApduFrame setTarget(byte target) {
		header = new byte[] { header[0], target };
		return this;
	}

	public ApduFrame setCommand(byte command) {
		this.command = command;
		return this;
	}

	public ApduFrame setParam(byte param) {
		this.param = param;
		return this;
	}

	public ApduFrame setData(byte[] data) {
		this.data = data;
		return this;
	}

	public ApduFrame setTail(byte tail) {
		this.tail = tail;
		return this;
	}

	public byte getCommand() {
		return command;
	}

	public byte getStatus() {
		return param;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The length field: command, param and data.
	 */
	public int length() {
		return 2 + (getData() == null ? 0 : getData().length);
	}

	public byte[] toBytes() {
		byte[] d = getData() == null ? new byte[0] : getData();
		byte[] out = new byte[d.length + 7];
		out[0] = header[0];
		out[1] = header[1];
		System.arraycopy(LengthDecoder.intToBytes(d.length + 2, false), 0, out, 2, 2);
		out[4] = command;
		out[5] = param;
		System.arraycopy(d, 0, out, 6, d.length);
		byte sum = (byte) (command ^ param);
		for (byte b : d) {
			sum ^= b;
		}
		out[out.length - 1] = tail != null ? tail : sum;
		return out;
	}

	/**
	 * Reads a whole frame, as toBytes writes it, into this one.
	 */
	public ApduFrame parse(byte[] bytes) {
		int len = LengthDecoder.bytesToInt(false, 2, 2, bytes);
		header = new byte[] { bytes[0], bytes[1] };
		command = bytes[4];
		param = bytes[5];
		data = new byte[len - 2];
		System.arraycopy(bytes, 6, data, 0, data.length);
		tail = bytes[4 + len];
		return this;
	}
}
