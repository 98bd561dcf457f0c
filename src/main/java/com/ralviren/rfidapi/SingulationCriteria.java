package com.ralviren.rfidapi;

/**
 * A tag selection filter. offset and count are in bits, while mask is in bytes.
 */
public class SingulationCriteria
{
	/**
     * Enable (or) disable this singulation criteria.
	 */
	public SingulationCriteriaStatus status;

	/**
     * The type of match to use while comparing tags against the <see cref="Mask"/> to see if a tag qualifies or not.
	 */
	public matchType match;

	/**
     * The bit within the tag’s EPC against which the selection should take in order to match the mask and perform singulation or inventory.
	 */
	public int offset;

	/**
     * The number of bits from the tag’s EPC against which the selection mask is used for comparison.
	 */
	public int count;

	/**
     * The bytes used for comparison.
	 */
	public byte[] mask;
	
	/**
	 * Starts Disabled, so the Inverse match and empty mask have no effect until status is Enabled.
	 * The 62-byte mask holds up to 496 bits, so count should stay at or below that.
	 */
	public SingulationCriteria()
	{
		status=SingulationCriteriaStatus.Disabled;
		match=matchType.Inverse;
		offset=0;
		count=0;
		mask=new byte[62];
	}
}
