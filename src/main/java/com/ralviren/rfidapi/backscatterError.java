package com.ralviren.rfidapi;

/**
 * Backscatter error codes.  Available only when reading tag information.
 */
public enum backscatterError
{
	/**
	 * Ok means the tag returned no backscatter error.
	 */
	Ok,
	PCValueNotExist,
	SpecifiedMemoryLocationLocked,
	InsufficientPower,
	NotSupportErrorSpecificCodes
}
