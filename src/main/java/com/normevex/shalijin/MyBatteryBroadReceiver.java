/*
 * Starts the YBXXMessageRemberBasic service each time this receiver gets a broadcast, logging
 * before and after. The intent's action is not checked, so any broadcast the receiver is
 * registered for triggers the start.
 */
package com.normevex.shalijin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBatteryBroadReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		Log.e("MyBatteryBroadReceiver","电量改变了开始.....");
		Intent intent_YBXXMessageRemberBasic = new Intent();
		intent_YBXXMessageRemberBasic.setClass(context, YBXXMessageRemberBasic.class);
		intent_YBXXMessageRemberBasic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent_YBXXMessageRemberBasic);
		Log.e("MyBatteryBroadReceiver","电量改变了结束.....");
		
		
	}
}
