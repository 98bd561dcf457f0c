package com.ralviren.rfidapi;

/**
 * Wraps the raw firmware error code. A long is used so the value can be handled without sign
 * issues.
 */
public class MacErrorInfo
{
	// Members
    /**
     * Core error code returned by reader's firmware.
     */
    public long macError;
}
