package com.renletro.b;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wrapper of the native decoder of ID card photos: reads the photo file (WLT), has it decoded
 * and saves the image as PNG.
 */
public class PhotoDecoder {

	public void decodeToPng(String wltPath, String imgPath) throws IOException {
		File f = new File(wltPath);
		byte[] wlt = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			in.readFully(wlt);
		} finally {
			in.close();
		}
		Bitmap image = Bitmap.createBitmap(WltDecoder.decode(wlt), WltDecoder.WIDTH,
				WltDecoder.HEIGHT, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(imgPath);
		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
