// Stand-in for the Meizu push SDK's PushManager, which can't be had here. register answers as the push service
// would: a registration result broadcast to the app's MzPushMessageReceiver, with a push id made from the package
// and the app's id and key, valid for EXPIRE_TIME seconds. Nothing is pushed.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	public static final int EXPIRE_TIME = 24 * 3600;

	public static void register(Context context, String appId, String appKey) {
		Intent intent = new Intent(MzPushMessageReceiver.REGISTER_FEEDBACK).setPackage(context.getPackageName());
		intent.putExtra("pushId", appId + "-" + UUID.nameUUIDFromBytes((context.getPackageName() + appKey).getBytes()));
		intent.putExtra("expireTime", EXPIRE_TIME);
		context.sendBroadcast(intent);
	}
}
