package com.ralviren.rfidapi;

/**
 * Parameters for a tag memory write.
 */
public class WriteParms
{
	/**
     * Gen2 memory bank to write to RFU (reserved for future use), EPC, TID
     * and USER
	 */
	public MemoryBank memBank;

	/**
     * Starting address in bytes offset from beginning of memory bank.
	 */
	public short offset;


	/**
     * Total number of bytes to write to specified memory bank from specified offset.
	 */
	public short length;


	/**
     * Access password for protected memory access (if any).
	 */
	public int accesspassword;


	/**
	 * Same defaults as ReadParms: the Reserved bank, offset 0, length 0 and password 0.
	 */
	public WriteParms()
	{
		memBank = MemoryBank.Reserved;
		offset = 0;
		length = 0;
		accesspassword = 0;
	}
}
