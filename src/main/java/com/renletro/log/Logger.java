package com.renletro.log;

import android.util.Log;

/**
 * The SDK's log, tagged with the calling class (or "renletro" for a message with its error).
 */
public class Logger {

	public static void info(Class<?> c, String msg) {
		// The tag is the full class name, package included.
		Log.i(c.getName(), msg);
	}

	public static void debug(Class<?> c, String msg) {
		Log.d(c.getName(), msg);
	}

	public static void error(Class<?> c, Exception e) {
		// The exception's stack trace goes to the log with the message.
		Log.e(c.getName(), e.getMessage(), e);
	}

	public static void error(String msg, Throwable t) {
		Log.e("renletro", msg, t);
	}
}
