/*
 * Names which of the two Gen2 tag passwords an operation addresses.
 */
package com.ralviren.rfidapi;

public enum PasswordType
{
	AccessPassword,
	KillPassword
}
