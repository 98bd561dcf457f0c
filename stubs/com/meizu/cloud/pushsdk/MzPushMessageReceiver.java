// Stand-in for the Meizu push SDK's receiver base class, which can't be had here: it hands each intent of the push
// service (the registration result of the stand-in PushManager, or one a test or run sends) to the matching on...
// method. REGISTER_FEEDBACK and UNREGISTER_FEEDBACK carry their results; MESSAGE names its callback in the extra
// "method"; the c2dm RECEIVE intent goes whole to onMessage(Context, Intent).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

	public static final String MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
	public static final String REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
	public static final String UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
	public static final String C2DM_RECEIVE = "com.meizu.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		MzPushMessage pushMessage = new MzPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
				intent.getStringExtra("selfDefineContentString"), intent.getIntExtra("notifyId", 0));
		String method = MESSAGE.equals(intent.getAction()) ? String.valueOf(intent.getStringExtra("method")) : String.valueOf(intent.getAction());
		switch (method) {
			case REGISTER_FEEDBACK:
				onRegister(context, intent.getStringExtra("pushId"));
				onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("pushId"), intent.getIntExtra("expireTime", 0)));
				break;
			case UNREGISTER_FEEDBACK:
				onUnRegister(context, true);
				onUnRegisterStatus(context, new UnRegisterStatus());
				break;
			case C2DM_RECEIVE:
				onMessage(context, intent);
				break;
			case "message":
				onMessage(context, message);
				onMessage(context, message, intent.getStringExtra("platformExtra"));
				break;
			case "pushStatus":
				onPushStatus(context, new PushSwitchStatus());
				break;
			case "subTags":
				onSubTagsStatus(context, new SubTagsStatus());
				break;
			case "subAlias":
				onSubAliasStatus(context, new SubAliasStatus());
				break;
			case "notifyMessageArrived":
				onNotifyMessageArrived(context, message);
				break;
			case "notificationArrived":
				onUpdateNotificationBuilder(new PushNotificationBuilder());
				onNotificationArrived(context, pushMessage);
				break;
			case "notificationClicked":
				onNotificationClicked(context, pushMessage);
				break;
			case "notificationDeleted":
				onNotificationDeleted(context, pushMessage);
				break;
			default:
				break;
		}
	}

	public abstract void onRegister(Context context, String pushId);

	public abstract void onUnRegister(Context context, boolean success);

	public abstract void onMessage(Context context, String message);

	public abstract void onMessage(Context context, Intent intent);

	public abstract void onMessage(Context context, String message, String platformExtra);

	public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

	public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

	public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

	public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

	public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

	public abstract void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder);

	public abstract void onNotificationArrived(Context context, MzPushMessage pushMessage);

	public abstract void onNotificationClicked(Context context, MzPushMessage pushMessage);

	public abstract void onNotificationDeleted(Context context, MzPushMessage pushMessage);

	public abstract void onNotifyMessageArrived(Context context, String message);
}
