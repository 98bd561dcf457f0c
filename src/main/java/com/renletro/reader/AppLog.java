package com.renletro.reader;

import android.util.Log;

/**
 * The reader SDK's console log.
 */
class AppLog {

	static void log(String tag, String msg) {
		// Logged at debug level under the caller's tag.
		Log.d(tag, msg);
	}

	static void logError(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
