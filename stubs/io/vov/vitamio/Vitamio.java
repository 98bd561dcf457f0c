// Stand-in for the Vitamio player engine (native libraries that can't be had here): Android's own player does
// the playing, so there is nothing to unpack first.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
