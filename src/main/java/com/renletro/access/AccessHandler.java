package com.renletro.access;

import com.renletro.apdu.ApduMessage;

/**
 * Asks a server for access on a new channel; returns the access code (0 = granted).
 */
public interface AccessHandler {

	int requestAccess(AccessChannel channel, ApduMessage original);
}
