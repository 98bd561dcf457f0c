package com.renletro.reader;

import com.renletro.as.SessionIds;

/**
 * The id of the current read: a new random one for each read, sent to the servers (SEQUENCE,
 * BUSI_DATA) and kept as the sign random.
 */
class GuidUtils {
	private static final GuidUtils instance = new GuidUtils();
	private String currentId = SessionIds.newId();

	public static GuidUtils getInstance() {
		return instance;
	}

	public void newRandom() {
		// Call once per read, before the id is sent, so that all of one read shares one id.
		currentId = SessionIds.newId();
	}

	public String getCurrentId() {
		return currentId;
	}
}
