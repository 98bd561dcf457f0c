/*
 * Stand-in for the POS terminal SDK's byte buffer that a call fills.
 */
package com.pos.sdk.utils;

public class PosByteArray {

	public byte[] buffer;
}
