// Stand-in for the OPPO push SDK's PushManager, which can't be had here: push is supported when the phone has the
// OPPO push service app (com.coloros.mcs) installed; nothing is pushed.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushManager {

	public static boolean isSupportPush(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.coloros.mcs", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
