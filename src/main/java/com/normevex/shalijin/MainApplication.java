/*
 * Starts the application: it rescales the display's xdpi from a 750-unit design width and chooses
 * a vendor push setup by comparing Build.MANUFACTURER with fixed strings. On Xiaomi, Huawei and
 * Meizu it registers or initialises that vendor's push SDK; on OPPO it only records whether vendor
 * push is supported. For Meizu devices it also starts a runnable that reposts itself every 5
 * seconds. When the token in MainActivity is missing or older than its expiry, that runnable sends
 * MeiZu_GetToken to the static AppHandler, which calls getToken_MeiZu. Static getters expose the
 * handler, the manufacturer string, the OPPO flag and a shared MainActivity reference.
 */
package com.normevex.shalijin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.coloros.mcssdk.PushManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.mob.MobApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;
import java.util.List;

public class MainApplication extends MobApplication {

    //region 自定义公共变量

    public static final int MeiZu_GetToken = 1; // 为魅族品牌，需要定时刷新 Token

    //endregion

    //region 公共方法

    public static String getAPP_ID_WeiXinLogin() {
        return APP_ID_WeiXinLogin;
    }

    public static String getAppSecret_WeiXinLogin() {
        return AppSecret_WeiXinLogin;
    }

    /**
     * Set to true by Rab_MeiZu_refreshToken when it discards an expired token.
     */
    public static Boolean APP_MeiZuPostTokenFlag = false; // 是否正在 Post 获取 Token

    //endregion

    //region 私有变量

    private String value;
    private IWXAPI api;
    /**
     * Static, so the static refresh runnable can post to it; onCreate creates it once and later
     * calls reuse it.
     */
    private static AppHandler AHandler = null; // Application 级别句柄
    private static MainActivity useMainActivity = null;

    private static String MobileType = "";
    /**
     * Filled only in the OPPO branch of onCreate; on any other device it stays false.
     */
    private static boolean oppoCanPushFlag = false; // 手机是否支持OPPO推送

    /**
     * Reference screen width used by resetDensity.
     */
    public static final float DESIGN_WIDTH = 750;

    //endregion

    //region 定义 OPPO推送 使用的公共变量

    public static final String APP_ID_OppoPush = "YOUR_OPPO_APP_ID";
    public static final String APP_KEY_OppoPush = "YOUR_OPPO_APP_KEY";
    public static final String APP_Secret_OppoPush = "YOUR_OPPO_APP_SECRET";

    //endregion

    //region 定义魅族推送使用的公共变量

    public static final String APP_ID_MeiZuPush = "YOUR_MEIZU_APP_ID";
    public static final String APP_KEY_MeiZuPush = "YOUR_MEIZU_APP_KEY";
    public static final String APP_Secret_MeiZuPush = "YOUR_MEIZU_APP_SECRET";

    //endregion

    //region 定义小米推送使用的公共变量

    // 小米推送用的 appid 和 appkey
    private static final String APP_ID_XiaoMiPush = "YOUR_XIAOMI_APP_ID";
    private static final String APP_KEY_XiaoMiPush = "YOUR_XIAOMI_APP_KEY";

    //endregion

    //region 其他常量

    private static final String VALUE = "YOUR_VALUE";

    //endregion

    //region 定义微信登录使用的公共变量

    private static final String APP_ID_WeiXinLogin = "YOUR_WEIXIN_APP_ID";
    private static final String AppSecret_WeiXinLogin = "YOUR_WEIXIN_APP_SECRET";

    //endregion

    //region 初始化系统默认的 Handler

    public class AppHandler extends Handler {

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper; onCreate
         * creates it on the main thread.
         */
        public AppHandler(Context context) {
            this.context=context;
        }
        private Context context;

        @Override
        public void handleMessage(Message msg)
        {
            try {
                // Messages are skipped when the handling thread has been interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        // AppHandler is an inner class, so it can call the instance method
                        // getToken_MeiZu, which the static runnable cannot reach directly. Any
                        // other message code is ignored.
                        case MeiZu_GetToken: { //魅族手机获取 Token
                            Log.e("AppHandler", "处理消息：MeiZu_GetToken");
                            getToken_MeiZu();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            /* 推送相关的 */
            resetDensity();

            // The comparisons below are exact and case-sensitive, for example "Xiaomi" but
            // "samsung".
            MobileType = Build.MANUFACTURER;

            Log.e("MainApplication", "******************当前手机型号为：" + MobileType);

            // 1、小米
            if (MobileType.equals("Xiaomi")) {
                // 小米 MIPUSH SDK 需要设置 Application 进行处理
                if (shouldInit_XiaoMi()) {
                    // 注册的 appId 和 appKey 必须与注册到小米开发者平台上设置的一致
                    MiPushClient.registerPush(this, APP_ID_XiaoMiPush, APP_KEY_XiaoMiPush);
                }
            }
            // 2、乐视
            else if (MobileType.equals("Letv")) {
            }
            // 3、三星
            else if (MobileType.equals("samsung")) {
            }
            // 4、华为
            else if (MobileType.equals("HUAWEI")) {
                // HMSAgent is initialised with the Application itself.
                HMSAgent.init(this);
            }
            // 5、vivo
            else if (MobileType.equals("vivo")) {

            }
            // 6、魅族
            else if (MobileType.equals("Meizu")) {
                // 调用魅族手机的注册函数
                Log.e("MainApplication", "调用 getToken_MeiZu 获取 token");
                // The first registration happens at once; the timed refresh below handles later
                // renewals.
                getToken_MeiZu();
            }
            // 7、OPPO
            else if (MobileType.equals("OPPO")) {
                // 判断是否支持厂家推送
                oppoCanPushFlag = PushManager.isSupportPush(getApplicationContext());

                if (oppoCanPushFlag) {
                    Log.e("MainApplication", "该 OPPO 手机支持厂家PUSH发送通知通道");
                } else {
                    Log.e("MainApplication", "该 OPPO 手机暂不支持厂家PUSH发送通知通道，需要APP实现消息发送");
                }
            }
            // 8、ulong
            else if (MobileType.equals("ulong")) {
            }
            // 9、其他
            else if (Build.VERSION.SDK_INT < 9) {

                int sdkVersion = Build.VERSION.SDK_INT;
            }

            Log.e("MainApplication", "onCreate 执行");

            // Application 级别句柄
            if (AHandler == null) {
                // Created after the vendor branches; the Meizu registration above does not go
                // through the handler.
                AHandler = new AppHandler(getApplicationContext());
            }

            if ( MobileType.equals("Meizu") ) {
                Log.e("MainApplication", "=================魅族手机，调动执行  Rab_MeiZu_refreshToken ");
                // The first token check runs 5 seconds after startup.
                AHandler.postDelayed(Rab_MeiZu_refreshToken, 5000);
            }
        } catch (Exception e) {

        }
    }

    //region 修改系统默认  dpi， 以 750 作为换算基础
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed because the display width can change, for example on rotation.
        resetDensity();
    }

    public void resetDensity() {
        Point size = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Only xdpi is changed: width over 750 times 72, so a 1080-pixel-wide screen gives 1080 /
        // 750 * 72 = 103.68. DESIGN_WIDTH is a float, so the division keeps fractions.
        metrics.xdpi = size.x / DESIGN_WIDTH * 72;
    }

    //endregion

    // 魅族手机推送 Token刷新函数
    static Runnable Rab_MeiZu_refreshToken = new Runnable() {
        @Override
        public void run() {
            try {
                // 判断有无 Token
                if (MainActivity.meizu_Token.length() > 0) {
                    // 判断 Token 是否过期，若过期，重新获取
                    Date nowDate = new Date();
                    // Token age in whole seconds, so MainActivity.meizu_ExpireTime is compared as
                    // seconds; for example, a token fetched 3600 s ago with an expiry of 3000 is
                    // renewed.
                    long between = (nowDate.getTime() - MainActivity.meizu_GetTime.getTime()) / 1000;

                    if (between > MainActivity.meizu_ExpireTime) {
                        Log.e("Rab_MeiZu_refreshToken", "meizu_Token 超过有效期，重新获取token");

                        // Token 已过期，需要发送获取 Token 请求
                        APP_MeiZuPostTokenFlag = true;
                        // Emptying the token sends the following ticks into the else branch, so a
                        // request goes out every 5 seconds until a new token is stored.
                        MainActivity.meizu_Token = "";

                        AHandler.sendEmptyMessage(MeiZu_GetToken);
                    }
                } else {
                    // 若判断没有 Token，则需要发送获取 Token 请求
                    AHandler.sendEmptyMessage(MeiZu_GetToken);
                }

                // 5秒后再次执行
                AHandler.postDelayed(Rab_MeiZu_refreshToken, 5000);
            } catch (Exception ep) {
                Log.e("Rab_MeiZu_refreshToken", "run 异常：" + ep.getMessage());
                ep.printStackTrace();
            }
        }
    };

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    //region 判断小米MIpush SDK 当前进程是否为主进程并返回结果
    private boolean shouldInit_XiaoMi() {
        try {
            // Application.onCreate runs in every process of the app, so Xiaomi registration
            // happens only where this pid's process name equals the package name.
            ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        // Also reached when the process list cannot be read and an exception is caught.
        return false;
    }
    //endregion

    //region 获取魅族 Token  getToken_MeiZu
    private boolean getToken_MeiZu() {
        try {
            Log.e("getToken_MeiZu", "meizu 发送注册调用");

            com.meizu.cloud.pushsdk.PushManager.register(this, APP_ID_MeiZuPush, APP_KEY_MeiZuPush);
        } catch (Exception e) {
            Log.e("getToken_MeiZu", "meizu 发送注册调用异常：" + e.getMessage());
        }

        // Returns true even when registration threw.
        return true;
    }
    //endregion

    //region 获取系统默认 Handler  getHandler

    public static AppHandler getHandler() {
        // Null until onCreate has run.
        return AHandler;
    }

    //endregion

    //region 设置全局 MainActivity  setMainActivity

    public static void setMainActivity(MainActivity act) {
        useMainActivity = act;
    }

    //endregion

    //region 获取设置全局 MainActivity getMainActivity

    public static MainActivity getMainActivity() {
        return useMainActivity;
    }

    //endregion

    //region    // 获取全局环境变量中手机型号 getMobileType()
    public static String getMobileType() {
        // Empty until onCreate records Build.MANUFACTURER.
        return MobileType;
    }
    //endregion

    //region    // 获取全局环境变量中 oppoCanPushFlag 标志，判别手机是否支持OPPO推送 getoppoCanPushFlag()
    public static boolean getoppoCanPushFlag() {
        return oppoCanPushFlag;
    }
    //endregion
}
