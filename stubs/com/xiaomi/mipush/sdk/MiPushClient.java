// Stand-in for the Xiaomi push SDK's client, which can't be had here: registration is accepted and nothing is pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appID, String appKey) {
	}
}
