/*
 * Starts the YBXXMessageRemberBasic service on every broadcast it receives, adding the launcher
 * category and the new-task flag to the intent. The action is not checked, so any broadcast the
 * receiver is registered for triggers the start.
 */
package com.normevex.shalijin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBootBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		Log.e("MyBootBroadcastReceiver","开机自动服务自动启动开始.....");
		Intent intent_YBXXMessageRemberBasic = new Intent();
		intent_YBXXMessageRemberBasic.setClass(context, YBXXMessageRemberBasic.class);
		intent_YBXXMessageRemberBasic.addCategory(Intent.CATEGORY_LAUNCHER);
		intent_YBXXMessageRemberBasic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent_YBXXMessageRemberBasic);
		Log.e("MyBootBroadcastReceiver","开机自动服务自动启动结束.....");
		
		
		
	}
}
