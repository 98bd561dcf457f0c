/*
 * Singulation algorithm choices: fixed Q, dynamic Q, or an UNKNOWN constant.
 */
package com.ralviren.rfidapi;

public enum SingulationAlgorithm
{
	FIXEDQ,
	DYNAMICQ,
	UNKNOWN
}
