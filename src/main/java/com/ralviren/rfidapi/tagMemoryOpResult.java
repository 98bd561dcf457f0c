package com.ralviren.rfidapi;

/**
 * Overall success or failure of a memory operation like reading of tag memory
 * and writing to tag’s memory.
 */
public enum tagMemoryOpResult
{
	/**
	 * There are only two outcomes here. Failure details are in the MAC and backscatter codes of
	 * TagOperResult.
	 */
	Ok,
	OperationFailed
}
