/*
 * writeLog appends a line to a file named by the current date under
 * getStorageDir()/sunrise/btreader/logs, once external storage is reported mounted.
 */
package com.renletro.reader;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderLoggerTest {

	@Test
	public void aLogLineLandsInTheReaderLogFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReaderLogger.setLogPrefix("T1");
		ReaderLogger.writeLog("打开身份证: 成功");

		File log = new File(ReaderLogger.getStorageDir(), "sunrise/btreader/logs/btreader_log-"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The line starts with the prefix and a space, has an HH:mm:ss.SSS time before the message
		// and ends in one newline; the file text is also the failure message.
		assertTrue(text, text.matches("T1 .* \\d\\d:\\d\\d:\\d\\d\\.\\d{3} 打开身份证: 成功\\n"));
	}
}
