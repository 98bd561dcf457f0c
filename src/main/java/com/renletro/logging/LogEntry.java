package com.renletro.logging;

/**
 * One line of a log: the log's name and the line's fields, copied when the entry is made.
 */
public class LogEntry {
	final String name;
	final String[] fields;

	public LogEntry(String name, String[] fields) {
		this.name = name;
		// Cloned, so later changes to the caller's array leave the line as it was.
		this.fields = fields.clone();
	}
}
