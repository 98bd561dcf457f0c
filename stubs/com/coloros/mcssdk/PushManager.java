// Stand-in for the OPPO push SDK's PushManager, which can't be had here: this host has no OPPO push service.
package com.coloros.mcssdk;

import android.content.Context;

public class PushManager {

	public static boolean isSupportPush(Context context) {
		return false;
	}
}
