package com.renletro.reader;

/**
 * Counts the ping results of a server check. Each result becomes its server's priority; a server
 * that did not answer (-1) gets Integer.MAX_VALUE, as ReaderManagerService ranks it.
 */
class CheckCounter {
	private int count;
	private final int total;

	CheckCounter(ReaderManagerService service, int start, int total) {
		this.count = start;
		this.total = total;
	}

	void add(ReaderServerInfo server, int delay) {
		// A server that did not answer (-1) ranks last, at Integer.MAX_VALUE.
		server.priority(delay == -1 ? Integer.MAX_VALUE : delay);
		count++;
	}

	boolean isDone() {
		// start counts results already in; the check is done once start plus the results added
		// reach total.
		return count >= total;
	}
}
