// Stand-in for the Xiaomi push SDK's client, which can't be had here: registering keeps a registration id made from
// the package and the app's id and key (getRegId gives it, null before); nothing is pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

	private static String regId = null;

	public static void registerPush(Context context, String appID, String appKey) {
		regId = UUID.nameUUIDFromBytes((context.getPackageName() + appID + appKey).getBytes()).toString();
	}

	public static String getRegId(Context context) {
		return regId;
	}
}
