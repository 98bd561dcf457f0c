package com.ralviren.rfidapi;

/**
 * MAC layer read/write error codes of mac layer access failure while reading and writing of tags.
 */
public enum macAccessError
{
	/**
	 * Ok means no MAC access error. Any other value names the failure reported for the tag access.
	 */
	Ok,
	HandleMismatch,
	CRCErrorOnTagResponse,
	NoTagReply,
	InvalidPassword,
	ZeroKillPassword,
	TagLost,
	CommandFormatError,
	ReadCountInvalid,
	OutOfRetries,
	OperationFailed
}
