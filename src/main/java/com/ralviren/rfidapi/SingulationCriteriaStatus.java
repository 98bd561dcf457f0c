/*
 * Enabled or disabled state of a singulation criterion, plus an Unknow constant.
 */
package com.ralviren.rfidapi;

public enum SingulationCriteriaStatus
{
	Disabled,
	Enabled,
	Unknow
}
