package com.ralviren.rfidapi;

/**
 * Outcome of a control command sent to the reader.
 */
public enum ctrlOperateResult
{
	/**
     * The reader returned an OK (33 0 ‘!’) response to the command.
	 */
	OK,
	/**
     * The reader retuned an error (34 0 ‘"’ idd) to the command, or the reader
     * returned an OK (33 0 ‘!’) response to the command but returned an incorrect
     * value in response to a subsequent setup query.
	 */
	ERROR,
	/**
     * A SerialCommunicationException was thrown. No response was seen from the
     * reader. Perhaps it disconnected.
	 */
	SERIALPORTERROR
}
