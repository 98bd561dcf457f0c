/*
 * Mask comparison mode for singulation; SingulationCriteria starts with Inverse.
 */
package com.ralviren.rfidapi;

public enum matchType
{
	Inverse,
	Regular
}
