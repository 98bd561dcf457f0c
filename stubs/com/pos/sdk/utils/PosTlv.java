/*
 * Stand-in for the POS terminal SDK's TLV reader: it walks the objects of a buffer, each a tag byte, a length
 * (one byte, or 81 then one byte, or 82 then two bytes) and the value.
 */
package com.pos.sdk.utils;

import java.util.Arrays;

public class PosTlv {

	private final byte[] buf;
	private final int end;
	private int pos;

	public PosTlv(byte[] buf, int offset, int len) {
		this.buf = buf;
		this.pos = offset;
		this.end = offset + len;
	}

	/** The current object's value offset and length, or null when no whole object is left. */
	private int[] current() {
		if (pos + 2 > end) {
			return null;
		}
		int len = buf[pos + 1] & 0xFF;
		int value = pos + 2 + (len > 0x80 ? len - 0x80 : 0);
		if (len > 0x80) {
			len = 0;
			for (int i = pos + 2; i < value && i < end; i++) {
				len = len << 8 | buf[i] & 0xFF;
			}
		}
		return value + len <= end ? new int[] { value, len } : null;
	}

	public boolean isValidObject() {
		return current() != null;
	}

	public byte[] getData() {
		int[] c = current();
		return Arrays.copyOfRange(buf, c[0], c[0] + c[1]);
	}

	public void nextObject() {
		int[] c = current();
		pos = c[0] + c[1];
	}
}
