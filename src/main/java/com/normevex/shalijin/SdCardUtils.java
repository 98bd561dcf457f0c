package com.normevex.shalijin;

import android.os.Environment;

import java.io.File;

/**
 * The storage cards: the first is the external storage, the second the first folder the system names in
 * SECONDARY_STORAGE.
 */
public class SdCardUtils {

	public static boolean isFirstSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getFirstExterPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSecondSDcardMounted() {
		String path = getSecondExterPath();
		return path.length() > 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(path)));
	}

	public static String getSecondExterPath() {
		String paths = System.getenv("SECONDARY_STORAGE");
		return paths == null ? "" : paths.split(":")[0];
	}
}
