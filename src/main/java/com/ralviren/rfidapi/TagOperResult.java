package com.ralviren.rfidapi;

/**
 * Result of one tag memory operation, together with the tag's EPC. getFlagID behaves the same as
 * in InventoryTagInfo.
 */
public class TagOperResult
{
    /**
     * Filled only if the fields of this object are filled with result
     * of tag memory operations like read, write etc.
     */
    public short[] epc;

    /**
     * Overall result of read operation.
     */
    public tagMemoryOpResult result;

    /**
     * MAC layer error code returned by reading of tag
     */
    public macAccessError macAccessErrorCode;

    /**
     * Backscattered tag error code returned in some cases by
     * reading of tags.
     */
    public backscatterError backscatterErrorCode;

    private String flagid="";
    
    /**
     * Gives four hex digits per EPC word, cached after the first non-null call. Changing epc
     * afterwards does not refresh the cached string, and a null EPC returns "".
     */
    public String getFlagID()
    {
    	if(flagid!="")
    		return flagid;
    	if(epc!=null)
    	{
	    	for(int i=0;i<epc.length;i++)
	    	{
	    		// The 0xffffff00 mask keeps the hex string eight digits long, so substring(6)
	    		// yields two digits with the leading zero kept.
	    		flagid += Integer.toHexString(0xffffff00 | ((epc[i]>>8) & 0xff)).substring(6);
	    		flagid += Integer.toHexString(0xffffff00 | (epc[i]&0xff)).substring(6);
	    	}
	    	return flagid;
    	}
    	else
    	{
    		return "";
    	}
    }
}
