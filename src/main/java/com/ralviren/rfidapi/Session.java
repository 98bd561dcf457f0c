package com.ralviren.rfidapi;

/**
 * Gen2 tag inventory sessions.
 */
public enum Session
{
	/**
	 * Order follows Gen2 session numbers 0 to 3. UNKNOWN is last, so existing ordinals stay
	 * unchanged.
	 */
	S0,
	S1,
	S2,
	S3,
	UNKNOWN
}
