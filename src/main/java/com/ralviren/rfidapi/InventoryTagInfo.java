package com.ralviren.rfidapi;

/**
 * One tag seen during an inventory round. The hex form of its EPC is worked out once and cached by
 * getFlagID.
 */
public class InventoryTagInfo
{
    /**
     * The EPC read.
     */
    public short[] epc;

    /**
     * The approximate RSSI value seen when the tag was inventoried in dbm.
     */
    public float rssi;

    private String flagid="";

    /**
     * Returns the EPC as uppercase-free hex, four hex digits per word, high byte first. For
     * example, words {0x3000, 0x00AB} give "300000ab". A null EPC gives "" and nothing is cached.
     */
    public String getFlagID()
    {
    	// Reference comparison against the literal works only because the field starts as that
    	// same literal. Once filled, later changes to epc are not reflected.
    	if(flagid!="")
    		return flagid;
    	if(epc!=null)
    	{
	    	for(int i=0;i<epc.length;i++)
	    	{
	    		// ORing in 0xffffff00 forces an eight-digit hex string, so substring(6) always
	    		// keeps exactly two digits, leading zero included.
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
