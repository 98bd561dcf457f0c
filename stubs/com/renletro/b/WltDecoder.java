package com.renletro.b;

/**
 * Stand-in for the native library behind the ID card photo decoder (WLT photo to a 102 x 126
 * image), which can't be had. It decodes nothing: each pixel takes a grey level from the photo's
 * bytes, so the image has the decoder's size and follows what it is given.
 */
public class WltDecoder {
	public static final int WIDTH = 102;
	public static final int HEIGHT = 126;

	public static int[] decode(byte[] wlt) {
		int[] argb = new int[WIDTH * HEIGHT];
		for (int i = 0; i < argb.length; i++) {
			int grey = wlt.length == 0 ? 0 : wlt[i % wlt.length] & 0xFF;
			argb[i] = 0xFF000000 | grey << 16 | grey << 8 | grey;
		}
		return argb;
	}
}
