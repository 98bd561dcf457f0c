/*
 * Checks on each broadcast whether YBXXMessageRemberBasic is running and, for time-tick broadcasts
 * only, starts it when it is not.
 */
package com.normevex.shalijin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Listens for the once-per-minute time tick and starts YBXXMessageRemberBasic there.
 */
public class MyBroadcastReceiver extends BroadcastReceiver
{

	/**
	 * Fully qualified class name passed to YBXXMessageRemberBasic.isServiceRunning for the running
	 * check.
	 */
	private String ServiceName_JB="com.normevex.shalijin.YBXXMessageRemberBasic";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		intent.getAction();
		intent.getExtras();
		// Starts the service only when it is not running.
		boolean isServiceRunning=YBXXMessageRemberBasic.isServiceRunning(context, ServiceName_JB);
		Log.e("MyBroadcastReceiver","MyBroadcastReceiver \u4e2d\u542f\u52a8\u5e7f\ufffd????????");
		// An intent with a null action would throw here; any action other than ACTION_TIME_TICK
		// does nothing beyond the log.
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
		{
			if(!isServiceRunning)
			{
				Log.e("MyBroadcastReceiver","MyBroadcastReceiver \u4e2d\u542f\u52a8\u5e7f\ufffd????????");
				Intent intent_YBXXMessageRemberBasic = new Intent();
				intent_YBXXMessageRemberBasic.setClass(context, YBXXMessageRemberBasic.class);
				context.startService(intent_YBXXMessageRemberBasic);
			}
		}
		
	}

}
