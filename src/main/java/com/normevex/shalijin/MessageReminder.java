/*
 * Keeps a peer service, Monitor, running and turns JSON from the server into status-bar
 * notifications. onCreate starts a watchdog thread that keeps looping while this service's own
 * process is listed and no stop lock is set, and it starts Monitor through the binder whenever
 * Monitor's process is missing. onCreate also installs handler_Service, which hands XHHQXX_Service
 * results to cltxxx. cltxxx totals message and reminder counts and passes them to tmXXTZL, which
 * posts up to two notifications that open MainActivity. XHHQXX_Thread performs a GET or POST and
 * delivers the reply to a handler. stopLockFlag and threadDisable are set from the binder and
 * lifecycle callbacks and read by the watchdog thread.
 */
package com.normevex.shalijin;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * @function：通知信息服务，与Monitor服务互相守护，并显示消息及提醒通知
 */
@SuppressLint("NewApi")
public class MessageReminder extends Service {

    private String ServiceName_JB = "com.normevex.shalijin.MessageReminder";
    private String ServiceName_SH = "com.normevex.shalijin.Monitor";

    /**
     * Any value other than "0" makes the watchdog thread return on its next pass. It is set
     * through the binder's stopLock and reset to "0" on every start. It is volatile because it is
     * written on other threads and read on the watchdog thread.
     */
    private volatile String stopLockFlag = "0";
    /**
     * These process names are compared with ActivityManager process names on every watchdog pass,
     * the first as this service's own and the second as Monitor's.
     */
    private String Process_Name_JB = "com.normevex.shalijin:MessageReminder";
    private String Process_Name_SH = "com.normevex.shalijin:Monitor";


    /**
     * Set in onDestroy so the watchdog loop exits at its next condition check.
     */
    private volatile boolean threadDisable = false;
    private static final String TAG = "MessageReminder";
    // 异步消息标识
    public static final int XHHQXX_Service = 601;

    // 用来接收消息
    static Handler handler_Service;


    /*
     * @function：绑定当前服务所对应的通信接口
     */
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    /**
     * Returns 0 to in-process callers, which is separate from the binder's getCount.
     */
    public int getCount() {

        return 0;
    }

    /*
     * @function：当服务被创建时，启动守护线程并初始化消息处理
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 启动守护线程：Monitor进程不在时重新启动
        new Thread() {
            @Override
            public void run() {

                try {

                    Log.e("MessageReminder  onCreate", "MessageReminder  1");

                    // Starts as true so the loop runs at least once.
                    boolean SRisRun = true;

                    while (SRisRun && !threadDisable) {
                        // 判断JB是否存活
                        SRisRun = isProessRunning(MessageReminder.this, Process_Name_JB);
                        if (!SRisRun) {
                            Log.e("MessageReminder  onCreate", "MessageReminder" + "停止");
                        }
                        // This check comes before the Monitor check, so a set lock ends the thread
                        // without starting Monitor on that pass.
                        if (!stopLockFlag.equals("0")) {
                            Log.e("MessageReminder  onCreate", "停止进程互锁");
                            return;
                        }

                        boolean isRun = isProessRunning(MessageReminder.this, Process_Name_SH);
                        if (!isRun) {
                            Log.e("MessageReminder  onCreate", "MessageReminder中    " + "重新启动服务：Monitor ");
                            try {
                                // Calls the stub directly within the process, which runs the same
                                // code that a remote caller would reach through the binder.
                                serviceBinder.startService();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {

                }

            }
        }.start();

        // The no-argument Handler binds to the looper of the thread running onCreate, so cltxxx
        // runs on that thread.
        handler_Service = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                try {

                    if (!Thread.currentThread().isInterrupted()) {

                        switch (msg.what) {

                            case XHHQXX_Service:
                                // 处理返回的信息
                                String result = msg.obj.toString();
                                // 清理及提醒信息
                                cltxxx(result);

                                break;

                        }

                    }

                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Instance field initialisers run before onCreate, so the watchdog thread can use this stub
     * from the moment it starts.
     */
    private IMessageReminder.Stub serviceBinder = new IMessageReminder.Stub() {

        @Override
        public int getCount(String inVar) throws RemoteException {

            Log.e("getCount", "传入参数inVar：" + inVar);
            // Returns a constant whatever inVar is.
            return 100000;
        }

        @Override
        public void stopLock(String inVar) throws RemoteException {
            Log.e("stopLock", "传入参数inVar：" + inVar);
            // Storing "0" keeps the watchdog running. Any other value stops it, and a later start
            // resets the flag but does not start a new thread, because the thread is created only
            // in onCreate.
            MessageReminder.this.stopLockFlag = inVar;
        }

        @Override
        public void startService() throws RemoteException {
            try {
                Log.e(TAG, "startService  执行开始");
                Intent i = new Intent(MessageReminder.this, Monitor.class);
                // Starting a service that is already running only delivers another start command
                // to it. Any exception is swallowed, so the caller cannot detect a failure.
                MessageReminder.this.startService(i);
                Log.e(TAG, "startService  执行结束");
            } catch (Exception e) {
            }
        }

        @Override
        public void stopService() throws RemoteException {
            try {
                Log.e(TAG, "stopService  执行开始");
                Intent i = new Intent(MessageReminder.this, Monitor.class);
                MessageReminder.this.stopService(i);
                Log.e(TAG, "stopService  执行结束");
            } catch (Exception e) {
            }
        }

    };

    @Override
    public void onStart(Intent intent, int startId) {

        stopLockFlag = "0";
        Log.e(TAG, "onStart  执行");

        super.onStart(intent, startId);

    }

    /*
     * @function：重置互锁标志后交给父类处理
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            stopLockFlag = "0";
            Log.e("onStartCommand", "onStartCommand 执行");
            // The incoming flags are replaced with START_STICKY before they are handed to the superclass.
            flags = START_STICKY;
        } catch (Exception e) {

        }

        // The superclass implementation calls onStart, so on this path the flag is reset a second
        // time.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        try {
            Log.e(TAG, "on destroy");
            // The watchdog sees this at its next loop check. writeLog has an empty body, so the
            // next call writes nothing.
            threadDisable = true;
            writeLog("on destroy");
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /*
     * @function：用来判断网络是否接通
     */
    private boolean isOpenNetwork() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        try {

            // Returns false when there is no active network or when the lookup throws.
            if (connManager.getActiveNetworkInfo() != null) {
                return connManager.getActiveNetworkInfo().isAvailable();


            } else {
                return false;
            }

        } catch (Exception ex) {

            return false;

        }
    }

    /*
     * @function：按消息数量和提醒数量分别发送通知
     */
    public void tmXXTZL(String XXSL, String TXSL) {

        try {
            Log.e("tmXXTZL ", "接收参数：XXSL:" + XXSL + "   TXSL:" + TXSL);
            NotificationManager manager = (NotificationManager) super.getSystemService(Service.NOTIFICATION_SERVICE);
            Notification notification;
            // The counts arrive as decimal text. Non-numeric text throws, and the outer catch ends
            // the method, so no notification follows. For example, XXSL "3" with TXSL "x" posts
            // the message notification and then stops.
            if (Integer.parseInt(XXSL) > 0) {

                notification = new Notification(
                        R.drawable.ic_launcher, "未读消息", System.currentTimeMillis()
                );
                // On API 16 and above the Builder result replaces this object, so the flags,
                // defaults and number set here apply only on the older path.
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                notification.number = Integer.parseInt(XXSL);
                Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                // JHLX tells MainActivity which notification was tapped: "0" for messages and "1"
                // for reminders. Both counts go with each tap.
                notificationIntent.putExtra("JHLX", "0");
                notificationIntent.putExtra("XXSL", XXSL);
                notificationIntent.putExtra("TXSL", TXSL);

                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
                notificationIntent.setFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // Request code 0 differs from the reminder's code 1, so the two PendingIntents
                // stay separate. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT < 16) {
                    Class clz = notification.getClass();
                    Method m;
                    try {
                        // Below API 16 the builder is not available, so setLatestEventInfo is
                        // called through reflection. If that fails, the trace is printed and the
                        // bare notification is still posted.
                        m = clz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                        m.invoke(notification, this, "易吧", "您有  " + XXSL + " 条新消息." , pendingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    notification = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setAutoCancel(true)
                            .setContentTitle("易吧")
                            .setContentText("您有  " + XXSL + " 条新消息.")
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .build();
                }

                // Id 0 replaces any earlier message notification, and reminders use id 1, so the
                // two can be shown together.
                manager.notify(0, notification);
            }

            // For example, XXSL "3" with TXSL "2" posts both notifications: id 0 reads "您有  3
            // 条新消息." and id 1 reads "您有  2 条提醒.".
            if (Integer.parseInt(TXSL) > 0) {

                notification = new Notification(
                        R.drawable.ic_launcher, "提醒", System.currentTimeMillis()
                );
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                notification.number = Integer.parseInt(TXSL);
                Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                notificationIntent.putExtra("JHLX", "1");
                notificationIntent.putExtra("XXSL", XXSL);
                notificationIntent.putExtra("TXSL", TXSL);

                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
                notificationIntent.setFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < 16) {
                    Class clz = notification.getClass();
                    Method m;
                    try {
                        m = clz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                        m.invoke(notification, this, "易吧", "您有  " + TXSL + " 条提醒.", pendingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    notification = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setAutoCancel(true)
                            .setContentTitle("易吧")
                            .setContentText("您有  " + TXSL + " 条提醒.")
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .build();
                }


                manager.notify(1, notification);
            }

        } catch (Exception e) {
        }

    }

    /*
     * @function：解析返回的JSON，统计消息数量和提醒数量后发送通知
     */
    public void cltxxx(String result) {

        try {
            // The input must be a JSON object of at least three characters, and anything else
            // returns before parsing.
            if (result == null || result.length() <= 2) {
                Log.e("cltxxx", "result为非法数值");
                return;
            }

            if (!result.substring(0, 1).equals("{")) {
                Log.e("cltxxx:", "返回消息不是JSON结构");
                return;
            }
        } catch (Exception e) {
        }

        try {
            int XXSL = 0;
            int TXSL = 0;
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject outdata = (JSONObject) jsonParser.nextValue();
            JSONArray tmList_xx = outdata.getJSONArray("outdata");
            // 取得返回有几条信息
            int length_xx = tmList_xx.length();

            // Expected shape: {"outdata":[{"msy":"2"},{"msy":"1"}],"tx":[{},{}]}. Here XXSL
            // becomes 3 and TXSL becomes 2. A missing key throws JSONException, which is
            // swallowed, so nothing is posted.
            for (int i = 0; i < length_xx; i++) {
                JSONObject tmRowContent = tmList_xx.getJSONObject(i);

                // 累加每个对象中的msy
                String msySL = tmRowContent.getString("msy");
                // A non-integer msy throws NumberFormatException. The catch below does not handle
                // it, so it propagates to the caller, which is caught in handleMessage when the
                // call comes from there.
                XXSL = XXSL + Integer.parseInt(msySL);
            }

            // 提醒数量即tx数组的长度
            JSONArray tmList_tx = outdata.getJSONArray("tx");
            TXSL = tmList_tx.length();

            // 核查开启测试信息
            String KQCSXX_IN = SPOut_Sub("KQCSXX_IN", "").replace("'", "");
            // When the stored flag is "1", the message count is forced to 10, whatever the server
            // returned.
            if (KQCSXX_IN.equals("1")) {
                XXSL = 10;
            }

            // Returns with nothing posted only when both totals are zero or less.
            if(XXSL <= 0 && TXSL <= 0){
                return;
            }

            tmXXTZL(String.valueOf(XXSL), String.valueOf(TXSL));

        } catch (JSONException e) {
        }
    }

    // 通知消息提醒
    public void XXTZL(String tmDLTime, String tmDLUid, String XXSL) {

        try {
            writeLog("XXTZL传入参数:    tmDLTime:" + tmDLTime + "   tmDLUid:" + tmDLUid);
            NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            Notification notification = new Notification(
                    R.drawable.ic_launcher, "通知", System.currentTimeMillis()
            );
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The action, category and component match the message intent in tmXXTZL, and request
            // code 0 is the same. The system therefore treats both as one PendingIntent, and with
            // flags 0 an existing one is reused with its extras unchanged.
            notificationIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
            notificationIntent.setFlags
                    (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            final PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

            if (Build.VERSION.SDK_INT < 16) {
                Class clz = notification.getClass();
                Method m;
                try {
                    m = clz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                    m.invoke(notification, this, "虚拟团队消息提醒", "您有 " + XXSL + " 新消息.", pi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle("虚拟团队消息提醒")
                        .setContentText("您有 " + XXSL + " 新消息.")
                        .setContentIntent(pi)
                        .setWhen(System.currentTimeMillis())
                        .build();
            }


            // Uses id 0, the same as the message notification in tmXXTZL, so each replaces the
            // other.
            manager.notify(0, notification);

        } catch (Exception e) {
        }
    }

    /**
     * Carries out one HTTP request and hands the reply to h with what MesWhat. When there is no
     * network, or the request throws, no message is sent.
     */
    public class XHHQXX_Thread implements Runnable {

        private String op;
        private String url;
        private String params;
        private Handler h;
        private int MesWhat;

        /*
         * @params:op表示请求方式，url表示请求网址,params表示请求的信息，
         *          h表示处理handler，MesWhat为返回消息的what
         */
        public XHHQXX_Thread(String op, String url, String params,
                             Handler h, int MesWhat) {

            this.op = op;
            this.url = url;
            this.params = params;
            this.h = h;
            this.MesWhat = MesWhat;
        }

        @Override
        public void run() {

            try {
                // 判断网络可否连接
                if (isOpenNetwork()) {
                    Message m = h.obtainMessage();
                    // 返回给调用时，传入的what
                    m.what = MesWhat;

                    // op is compared exactly with "GET" and "POST". Any other value sends a
                    // message whose obj is null.
                    if (op.equals("GET")) {
                        writeLog("发送GET请求");
                        writeLog("发送GET内容：" + url + "?" + params);
                        m.obj = GetPostUtil.sendGet(url, params);
                        writeLog("GET内容：" + m.obj);
                    }

                    if (op.equals("POST")) {
                        Log.e("iiiiiii", "发送POST请求");
                        // Both replies come from GetPostUtil, and the same null-obj rule applies
                        // if it returns null.
                        m.obj = GetPostUtil.sendPost(url, params);
                        Log.e("gggggggg", ">>>>>>>>>>>>" + m.obj);
                    }

                    // 发送给handler处理
                    h.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * @function：判断是否有服务正在运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;


        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked. On recent Android versions the list
        // holds only this app's own services.
        List< ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);

        // An empty list returns false straight away, and the loop stops at the first service whose
        // class name matches exactly.
        if (!(serviceList.size()>0)) {
            return false;
        }

        for (int i=0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)==true) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /*
     * @function：判断是否有进程正在运行
     */
    public static boolean isProessRunning(Context mContext, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions only this app's processes are listed, which covers both
        // process names the watchdog checks.
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // The loop does not stop at a match, so the result is true if any process name is an exact
        // match.
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /*
     * 取得保存的值
     */
    public String SPOut_Sub(String keyStrs, String JSFunName) {
        // Works the same as the receiver's SPOut_Sub: it reads keyStrs from File.txt under
        // /sdcard/slj/ and returns "" on any exception.
        String res = "";
        try {
            String filePath = "/sdcard/slj/";
            String fileName = "File.txt";
            res = ShareFun.SPOut_Sub_Sub(keyStrs, JSFunName, filePath, fileName);

        } catch (Exception e) {
        }
        return res;
    }


    private static void writeLog(String text) {
    }
}
