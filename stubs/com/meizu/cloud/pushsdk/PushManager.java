// Stand-in for the Meizu push SDK's PushManager, which can't be had here: registration is accepted and nothing is pushed.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

	public static void register(Context context, String appId, String appKey) {
	}
}
