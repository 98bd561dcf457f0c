package com.renletro.logging;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the logs: each entry is a line of its fields joined by spaces, appended to
 * sunrise/btreader/logs/NAME-yyyy-MM-dd.txt on the external storage (the file ReaderManager
 * uploads).
 */
public class LogWriter {
	private static PrintWriter out;
	private static File file;
	private static LogWriter instance = null;

	public static synchronized LogWriter getInstance() {
		if (instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}

	/**
	 * Appends a line of its own to the reader's log (ReaderManager2's events).
	 */
	public void write(String line) {
		try {
			// An IOException is printed, not thrown, so logging never fails the caller.
			write(new LogEntry("btreader_log", new String[] { line }));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and synchronized, because out and file are shared by every caller.
	 */
	public static synchronized void write(LogEntry entry) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "sunrise/btreader/logs");
		File f = new File(dir, entry.name + "-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		// Another log name or a new day means another file. The old writer is closed first, and
		// the new one appends.
		if (!f.equals(file)) {
			flush();
			dir.mkdirs();
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8"));
			file = f;
		}
		out.println(TextUtils.join(" ", entry.fields));
		// Flushed on each line, so the file holds every line even if flush() is never called.
		out.flush();
	}

	/**
	 * Closes the open log file; the next entry opens its file again.
	 */
	public static synchronized void flush() {
		if (out != null) {
			out.close();
		}
		out = null;
		file = null;
	}
}
