package com.ralviren.rfidapi;

/**
 * Plain settings holder for antenna port configuration. Fields are public and unchecked, so any
 * range rules are left to the code that sends them to the reader.
 */
public class AntennaPortConfiguration
{
    /**
     * The number of inventory cycles to perform on the specified antenna(s).
     */
    public int numberInventoryCycles;

	/**
	 * The power level to use on the specified antenna(s) in dbm. If ‘0’ is 
	 * specified, the reader will leave the current setting unchanged.
	 */
	public int powerLevel;

    /**
     * The period of time to spend at each frequency before hopping to a different 
     * frequency in milliseconds. If ‘0’ is specified, the reader will leave the 
     * current setting unchanged.
     */
    public int dwellTime;
}
