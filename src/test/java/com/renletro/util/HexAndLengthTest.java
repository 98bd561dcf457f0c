/*
 * Checks hex conversion in ByteArrayUtil, the two byte orders of LengthDecoder, and the reading of
 * a one-byte tag by Utils.parseTlv.
 */
package com.renletro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renletro.as.LengthDecoder;

import org.junit.Test;

public class HexAndLengthTest {

	@Test
	public void hexAndLengthRules() {
		byte[] b = { 0x0A, (byte) 0xB1, 0x00, (byte) 0xFF };
		assertEquals("0AB100FF", ByteArrayUtil.bytesToHex(b, 0, 0, 4));
		assertEquals("B1 00", ByteArrayUtil.bytesToHex(b, 1, 1, 2));
		// Parsing ignores letter case. With an odd number of digits, the last nibble is padded
		// with 0, so "138" becomes 13 80.
		assertArrayEquals(b, ByteArrayUtil.hexToBytes("0ab100Ff"));
		assertArrayEquals(new byte[] { 0x13, (byte) 0x80 }, ByteArrayUtil.hexToBytes("138"));

		// true reads the bytes big-endian (B1 00 gives 0xB100). false reads them little-endian
		// (0x00B1). intToBytes always gives four bytes in the chosen order.
		assertEquals(0xB100, LengthDecoder.bytesToInt(true, 1, 2, b));
		assertEquals(0x00B1, LengthDecoder.bytesToInt(false, 1, 2, b));
		assertArrayEquals(new byte[] { 0x34, 0x12, 0, 0 }, LengthDecoder.intToBytes(0x1234, false));
		assertArrayEquals(new byte[] { 0, 0, 0x12, 0x34 }, LengthDecoder.intToBytes(0x1234, true));
		assertEquals(0x1234, LengthDecoder.bytesToInt(false, 0, 2, LengthDecoder.intToBytes(0x1234, false)));
		assertEquals((byte) -3, LengthDecoder.toByteArray(-3)[0]);

		// 4F, an application's id, is a one-byte tag
		assertArrayEquals(new short[] { 0x4F, 2, 7 }, Utils.parseTlv(ByteArrayUtil.hexToBytes("4F07A0000003330101"), 0));
	}
}
