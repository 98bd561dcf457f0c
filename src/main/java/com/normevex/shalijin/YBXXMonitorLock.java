/*
 * A background service that keeps the YBXXMessageRemberBasic service alive, and lets bound clients
 * pause that guard through an AIDL binder. onCreate starts one thread that loops while this
 * service still shows among running services. On each pass it restarts the other service if it is
 * absent, as long as stopLockFlag is "0". The binder's stopLock changes that flag from a client
 * thread: any other value ends the loop, and each start command resets it to "0". Restarts go
 * through the binder's own startService method, so clients and the loop share one path.
 */
package com.normevex.shalijin;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class YBXXMonitorLock extends Service {

    private int count;
    private String TAG=getClass().getName();
    private boolean threadDisable;
    /**
     * Compared with ComponentName.getClassName, so these must be fully qualified class names.
     */
    private String ServiceName_JB = "com.normevex.shalijin.YBXXMonitorLock";
    private String ServiceName_SH = "com.normevex.shalijin.YBXXMessageRemberBasic";
    /**
     * volatile, so a value set on a binder thread is seen by the monitoring thread on its next
     * pass.
     */
    private volatile String stopLockFlag = "0";// 停止进程守护标识，0代表进程守护，1代表停止进程守护
    private String Process_Name_JB = "com.normevex.shalijin:YBXXMonitorLock";
    private String Process_Name_SH = "com.normevex.shalijin:YBXXMessageRemberBasic";


    private IYBXXMonitorLock.Stub serviceBinder = new IYBXXMonitorLock.Stub()
    {

        @Override
        public int getCount() throws RemoteException
        {
            // Returns the constant 1 whatever the service state.
            return 1;
        }

        @Override
        //进程守护，停止标识，0不停止，1停止
        public void stopLock(String inVar) throws RemoteException {
            Log.e("stopLock", "传入参数inVar："+inVar);
            stopLockFlag = inVar;
        }

        @Override
        public void startService() throws RemoteException
        {
            try
            {
                Log.e("YBXXMonitorLock", "startService  执行开始");
                Intent i = new Intent(YBXXMonitorLock.this,YBXXMessageRemberBasic.class);
                YBXXMonitorLock.this.startService(i);

                Log.e("YBXXMonitorLock", "startService  执行开始");
            }
            catch (Exception ex)
            {
            }
        }
        @Override
        public void stopService() throws RemoteException
        {
            try
            {
                Log.e("YBXXMonitorLock", "stopService  执行开始");
                Intent i = new Intent(YBXXMonitorLock.this,YBXXMessageRemberBasic.class);
                YBXXMonitorLock.this.stopService(i);

                Log.e("YBXXMonitorLock", "stopService  执行结束");
            }
            catch (Exception ex)
            {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                boolean SRisRun = true;
                while (SRisRun)
                {
                    try
                    {
                        // When this service no longer shows, SRisRun turns false but the rest of
                        // this pass still runs. The other service may therefore be restarted once
                        // more before the loop ends.
                        SRisRun = isServiceRunning(YBXXMonitorLock.this,ServiceName_JB);
                        if (SRisRun == false)
                        {
                            Log.e("YBXXMonitorLock  onCreate", "YBXXMonitorLock"+"停止");
                        }
                        if (stopLockFlag.equals("0"))
                        {
                            //进程互锁
                            boolean isRun = isServiceRunning(YBXXMonitorLock.this,ServiceName_SH);
                            if (!isRun)
                            {
                                Log.e("YBXXMonitorLock  onCreate", "YBXXMonitorLock中    重新启动服务：" + "YBXXMessageRemberBasic");
                                try {
                                    serviceBinder.startService();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            Log.e("YBXXMonitorLock  onCreate", "停止进程互锁");
                            break;
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception, such as one from the ActivityManager query, ends the
                        // guard for good, since the thread is created only in onCreate.
                        break;
                    }
                }
            }
        }).start();

    }


    @Override
    public void onStart(Intent intent, int startId)
    {
        // Re-enables only a loop that is still running; a loop that already exited is not
        // restarted here.
        stopLockFlag = "0";
        Log.e("YBXXMonitorLock", "onStart  执行");
        super.onStart(intent, startId);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int startFlags = flags;
        try
        {
            stopLockFlag = "0";
            Log.e("onStartCommand", "onStartCommand 执行");
            startFlags = Service.START_STICKY;
        }
        catch (Exception ex)
        {

        }

        // The base implementation calls onStart, and its return value sets this service's restart
        // mode.
        return super.onStartCommand(intent, startFlags, startId);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            Log.e("YBXXMonitorLock","on destroy");
        }
        catch (Exception ex)
        {

        }
        super.onDestroy();

    }



    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext, String className)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);//要从活动控制中拿到正在运行的服务
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // Every entry is scanned, because continue does not stop the loop; the result is true if
        // any running service has the given class name.
        for (ActivityManager.RunningServiceInfo info : serviceList)
        {//遍历服务
            if (info.service.getClassName().equals(className)) {
                isRunning = true;
                continue;
            }
        }
        return isRunning;
    }

    public static boolean isProessRunning(Context context, String proessName)
    {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // Scans all running app processes and returns true if any process name matches exactly.
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
                continue;
            }
        }
        return isRunning;
    }
}
