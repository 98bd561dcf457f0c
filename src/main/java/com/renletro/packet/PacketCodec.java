package com.renletro.packet;

import com.renletro.as.LengthDecoder;

import java.io.ByteArrayOutputStream;

/**
 * Packets of the "unicom_china" channel: [0x68][length 2][body][0x16]. The length (least
 * significant byte first) counts itself and the body. The body is the packet type, the five
 * settings bytes, the device id, the card number and the sign data (each after a 1-byte length),
 * then the data.
 */
public class PacketCodec {
	/**
	 * Static: every encode uses the last values set, from any caller.
	 */
	private static byte readType, commMode, authId, compatMode, edition;
	/**
	 * An empty field still takes its 1-byte length, 0.
	 */
	private static byte[] deviceId = new byte[0], cardNumber = new byte[0], signData = new byte[0];

	public static void setReadType(byte b) {
		readType = b;
	}

	public static void setCommMode(byte b) {
		commMode = b;
	}

	public static void setAuthId(byte b) {
		authId = b;
	}

	public static void setCompatMode(byte b) {
		compatMode = b;
	}

	public static void setEdition(byte b) {
		edition = b;
	}

	public static void setDeviceId(byte[] b) {
		deviceId = b;
	}

	public static void setCardNumber(byte[] b) {
		cardNumber = b;
	}

	public static void setSignData(byte[] b) {
		signData = b;
	}

	/**
	 * Packs inLen bytes of in into out, its length into outLen[0]; returns the number of bytes
	 * that did not fit in out (0 when the whole packet is there).
	 */
	public static int encode(byte[] in, short inLen, byte[] out, short[] outLen, int type) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(new byte[] { (byte) type, readType, commMode, authId, compatMode, edition }, 0, 6);
		for (byte[] field : new byte[][] { deviceId, cardNumber, signData }) {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits of the length.
			body.write(field.length);
			body.write(field, 0, field.length);
		}
		body.write(in, 0, inLen);
		byte[] b = body.toByteArray();
		byte[] packet = new byte[b.length + 4];
		packet[0] = 0x68;
		// The length counts the body plus its own 2 bytes, but not 0x68 or 0x16. With three empty
		// fields and 4 bytes of data, the body is 13 bytes, the length 15 and the packet 17.
		System.arraycopy(LengthDecoder.intToBytes(b.length + 2, false), 0, packet, 1, 2);
		System.arraycopy(b, 0, packet, 3, b.length);
		packet[packet.length - 1] = 0x16;
		// When out is too small, only the head of the packet is copied, and the rest is counted in
		// the return value.
		int n = Math.min(packet.length, out.length);
		System.arraycopy(packet, 0, out, 0, n);
		outLen[0] = (short) n;
		return packet.length - n;
	}

	/**
	 * Takes the data out of the packet at the head of in, into out and outLen[0]; returns the
	 * number of bytes of in after that packet.
	 */
	public static int unpack(byte[] in, short inLen, byte[] out, short[] outLen, int type) {
		int len = LengthDecoder.bytesToInt(false, 1, 2, in);
		// The data starts after 0x68, the 2-byte length, and the type plus five settings bytes.
		int pos = 3 + 6;
		for (int i = 0; i < 3; i++) {
			// Skips the device id, card number and sign data, each by its 1-byte length.
			pos += 1 + (in[pos] & 0xFF);
		}
		// The body ends at index len, so the data runs from pos to len. With len 15 and three
		// empty fields, pos is 12 and n is 4.
		int n = len + 1 - pos;
		System.arraycopy(in, pos, out, 0, n);
		outLen[0] = (short) n;
		// A packet takes len + 2 bytes: the marker, then length and body, then the end mark.
		return inLen - (len + 2);
	}
}
