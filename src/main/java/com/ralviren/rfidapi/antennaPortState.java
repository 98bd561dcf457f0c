/*
 * Enabled or disabled state of an antenna port, plus UNKNOWN.
 */
package com.ralviren.rfidapi;

public enum antennaPortState
{
	ENABLED,
	DISABLED,
	UNKNOWN
}
