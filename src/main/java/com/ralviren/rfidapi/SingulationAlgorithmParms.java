package com.ralviren.rfidapi;

/**
 * Singulation settings with no constructor, so every int starts at 0 and the type starts null.
 * Fields that do not apply to the chosen algorithm are likely ignored. With Q in the range 0 to
 * 15, a round uses 2^Q slots; for example, Q=4 gives 16 slots. Nothing here checks the range or
 * that minQValue is at most startQValue and startQValue is at most maxQValue. toggleTarget expects
 * -1, 0 or 1 as documented. repeatUntilNoTags is an int flag, not a boolean.
 */
public class SingulationAlgorithmParms
{

	/**
	 * Singulation algorithm type to be used in an inventory round and its parameters.
	 */
	public SingulationAlgorithm singulationAlgorithmType;

	/**
     * Representing a Q value of 0 to 15. In a fixed Q algorithm, all singulation rounds use the Q value that was set in <see cref="InventoryRequest.InitialQ"/>. 
	 *  In dynamic Q algorithm, first singulation round uses <see cref="StartQValue"/> as the Q value and for subsequent rounds, maximum Q 
	 *  and minimum Q values are used to adjust and set the algorithm’s Q value.
	 */
	public int startQValue;
	
	/**
     * Representing a Q value of 0 to 15. In a fixed Q algorithm, all singulation rounds use the Q value that was set in <see cref="InventoryRequest.InitialQ"/>. 
	 *  In dynamic Q algorithm, first singulation round uses <see cref="StartQValue"/> as the Q value and for subsequent rounds, maximum Q 
	 *  and minimum Q values are used to adjust and set the algorithm’s Q value.
	 */
	public int minQValue;
	
	/**
     * Representing a Q value of 0 to 15. In a fixed Q algorithm, all singulation rounds use the Q value that was set in <see cref="InventoryRequest.InitialQ"/>. 
	 *  In dynamic Q algorithm, first singulation round uses <see cref="StartQValue"/> as the Q value and for subsequent rounds, maximum Q 
	 *  and minimum Q values are used to adjust and set the algorithm’s Q value.
	 */
	public int maxQValue;
	
	/**
     * Specifies specific Q values.
	 */
	public int qValue;
	
	/**
	 * Number of consecutive rounds that must be performed with no tags observed before the reader can conclude that no more tags 
	 * exist in the field and cease performing inventory.
	 */
	public int retryCount;
	
	/**
     * This is a multiplier used to compare the number of unique tags in a given inventory round with the number of active tags (tags counted in that round). 
	 * The result of this multiplication is compared against the maximum Q value set. This is used only if dynamic Q algorithm is selected.
	 */
	public int thresholdMultiplier;
	
	/**
	 * Indicates the mode in which the tag population should be inventoried. B Flag of a tag can be either ‘0’ or ‘1’.  
	 *  In Default mode, where B flag values are disregarded, reader first inventories tags with B Flag value ‘0’ and then ‘1’.
	 *  -1 => Toggle between 0 and 1
	 *   0 => Inventory only tags with B Flag value ‘0’
	 *   1 => Inventory only tags with B Flag value ‘1’
	 */
	public int toggleTarget;
	
	/**
	 * Specifies whether to keep repeating inventory rounds until no tags are found instead of stopping after observing no tags for the 
	 * <see cref="RetryCount"/> number of times. By default this is disabled and this is recommended. 
	 * If there are some tags that are powered, but not able to turn around replies at this power level and are unable to participate at the 
	 * currently supplied inventory configuration, enabling this option will keep repeating inventory rounds until such situations are resolved or all 
	 * tags that can actually participate based on the current field can be inventoried. This could increase the duration of inventory round 
	 * based on the number of such tags in the field and hence this is NOT recommended unless necessary for an application’s need.
	 */
	public int repeatUntilNoTags;

}
