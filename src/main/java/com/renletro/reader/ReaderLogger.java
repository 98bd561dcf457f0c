/*
 * Static logger that writes each message as a LogEntry named btreader_log, holding the prefix,
 * device model, time of day and text, but only while external storage is mounted.
 */
package com.renletro.reader;

import android.os.Build;
import android.os.Environment;

import com.renletro.logging.LogEntry;
import com.renletro.logging.LogWriter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志处理类
 * 
 */
public class ReaderLogger {
	/**
	 * Shared static buffer, filled and copied into a LogEntry by one writeLog call at a time.
	 */
	static String[] logFields = new String[4];
	static String logHeader = null;
	static LogWriter logWriter = new LogWriter();
	static String logPrefix = null;

	/**
	 * Returns null when external storage is not mounted, which makes writeLog skip the message.
	 */
	public static String getStorageDir() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().toString() : null;
	}

	public static void setLogPrefix(String prefix) {
		logPrefix = prefix;
		LogWriter.flush();
	}

	/**
	 * Synchronized because every call refills the shared logFields array. The time carries no
	 * date, for example 14:03:07.052, and any exception is printed and dropped.
	 */
	public static synchronized void writeLog(String log) {
		try {
			String storageDir = getStorageDir();
			if (null != storageDir) {
				// 首先获得当前的系统时间
				long timestamp = System.currentTimeMillis();
				Date currentTime = new Date(timestamp);
				// 定义时间的格式
				SimpleDateFormat formater = new SimpleDateFormat(
						"HH:mm:ss.SSS");
				// 将时间格式为字符串
				String formatterTime = formater.format(currentTime);
				// 获取手机型号
				String model = android.os.Build.MODEL;

				logFields[0] = logPrefix;
				logFields[1] = model;
				logFields[2] = formatterTime;
				logFields[3] = log;
				LogEntry entry = new LogEntry("btreader_log", logFields);
				LogWriter.write(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
