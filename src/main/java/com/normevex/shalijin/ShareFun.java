/*
 * Static helpers for logging, date text, a key=value settings file and running script in the main
 * WebView. SPIn_Sub rewrites the whole file through readKeys, and SPOut_Sub_Sub reads one key and
 * can hand it to the page through WebViewRunjs. SPIn_Sub and readKeys both lock the class, so a
 * save and a load never interleave.
 */
package com.normevex.shalijin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared helpers: log, date text, the settings file (one key=value a line) and answers to the page.
 */
public class ShareFun {

	//写日志
	public static void writeLogExt(String tag, String text) {
		Log.e(tag, text);
	}

	//文本转为日期，如 ("2024-05-01","yyyy-MM-dd")
	public static Date strToDateTime(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	//取日期的一部分，如 "yyyy"、"MM"、"HH"
	public static String getDateTimePart(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	//保存配置
	public static synchronized void SPIn_Sub(String keyStrs, String keyvals, String filePath, String fileName) throws IOException {
		// Reads the file first so the other keys survive the rewrite; a new key goes last, and an
		// existing one keeps its place. The two arguments are joined as text, so filePath must end
		// with a separator.
		Map<String, String> keys = readKeys(filePath + fileName);
		keys.put(keyStrs, keyvals);
		new File(filePath).mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(filePath + fileName), "UTF-8");
		for (Map.Entry<String, String> entry : keys.entrySet()) {
			writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		writer.close();
	}

	//读取配置，JSFunName 不为空时把值返回给页面的这个函数；没有保存的值为 ""
	public static String SPOut_Sub_Sub(String keyStrs, String JSFunName, String filePath, String fileName) throws IOException {
		String res = readKeys(filePath + fileName).get(keyStrs);
		if (res == null) {
			res = "";
		}
		if (JSFunName.length() > 0) {
			// For key "city" saved as "Paris" and JSFunName "show", this runs
			// javascript:show('Paris').
			WebViewRunjs("javascript:" + JSFunName + "('" + res + "')");
		}
		return res;
	}

	private static synchronized Map<String, String> readKeys(String path) throws IOException {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		if (new File(path).exists()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without "=", or that start with it, are skipped. The key ends at the first
				// "=", so a value may contain "=". A repeated key keeps its first position but
				// takes its last value.
				if (line.indexOf("=") > 0) {
					keys.put(line.substring(0, line.indexOf("=")), line.substring(line.indexOf("=") + 1));
				}
			}
			reader.close();
		}
		return keys;
	}

	//在主窗口的 mWebView 中执行 "javascript:..."，页面调用来自后台线程，所以交给主线程
	public static void WebViewRunjs(final String js) {
		final MainActivity mainActivity = MainApplication.getMainActivity();
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.mWebView.loadUrl(js);
			}
		});
	}
}
