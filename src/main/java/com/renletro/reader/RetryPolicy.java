package com.renletro.reader;

/**
 * Asked after a failed round whether to read again; attempt counts the rounds so far plus one.
 */
public interface RetryPolicy {

	/**
	 * After the first failed round, attempt is 2.
	 */
	boolean tryAgain(int attempt);
}
