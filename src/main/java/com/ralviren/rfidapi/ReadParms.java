package com.ralviren.rfidapi;

/**
 * Parameters for a tag memory read.
 */
public class ReadParms
{
    /**
     * Gen2 memory bank to read from RFU (reserved for future use), EPC, TID
     * and USER
     */
    public MemoryBank memBank;

    /**
     * Starting address in bytes offset from beginning of memory bank.
     */
    public short offset;


    /**
     * Total number of bytes to read from specified memory bank from specified offset.
     */
    public short length;


    /**
     * Access password for protected memory access (if any).
     */
    public int accesspassword;


    /**
     * Defaults to the Reserved bank, offset 0, length 0 and password 0. A caller that sets nothing
     * asks for a zero-length read of bank 0.
     */
    public ReadParms()
	{
    	memBank=MemoryBank.Reserved;
    	offset=0;
    	length=0;
    	accesspassword=0;
	}

}
