/*
 * Starts the YBXXMessageRemberBasic service each time a broadcast delivered to this receiver
 * arrives, logging before and after.
 */
package com.normevex.shalijin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyScreenBroadcastReceiver extends BroadcastReceiver 
{  
    @Override  
    public void onReceive(Context context, Intent intent) 
    {  
       //屏幕改变时触发程序 
       Log.e("MyScreenBroadcastReceiver","屏幕在改变开始.....");
       // 启动服务
       Intent intent_YBXXMessageRemberBasic = new Intent();
       // Naming the class explicitly targets only that service.
       intent_YBXXMessageRemberBasic.setClass(context, YBXXMessageRemberBasic.class);
       intent_YBXXMessageRemberBasic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       // If the service is already running, the system starts no second copy.
       context.startService(intent_YBXXMessageRemberBasic);
       Log.e("MyScreenBroadcastReceiver","屏幕在改变结束.....");
               
    }   
}
