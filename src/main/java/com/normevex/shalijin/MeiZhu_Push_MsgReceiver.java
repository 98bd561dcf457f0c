/*
 * Handles callbacks from the Meizu push SDK, and most of them only write to the log.
 * onRegisterStatus does the real work. It stores the push id, its expiry and the time of receipt
 * in static fields of MainActivity. When MainApplication.APP_MeiZuPostTokenFlag is set, it reads
 * the saved phone number and a submission address through SPOut_Sub and posts both values to that
 * address, making at most two attempts. onUpdateNotificationBuilder sets the large and status-bar
 * icons on the builder the SDK passes in.
 */
package com.normevex.shalijin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MeiZhu_Push_MsgReceiver extends MzPushMessageReceiver {

    private static final String TAG = "MzPushMessageReceiver";

    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {
        Log.e("onRegister","===============接收到消息："+pushId);
    }

    @Override
    public void onMessage(Context context, String message) {

        Log.e("onMessage","===============接收到消息："+message);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i(TAG, "flyme3 onMessage ");
        // 获取消息内容
        String message = intent.getExtras().toString();
        Log.e("onMessage","===============接收到消息：flyme3 onMessage ");
    }

    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        Log.e(TAG,"onMessage "+message +" platformExtra "+ platformExtra);
    }

    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean b) {
        Log.e("onUnRegister","===============接收到消息：");
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.e("onPushStatus","===============接收到消息：");
    }


    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        try {
            // These three fields are written before the flag check, so MainActivity holds the
            // latest push id even when nothing is posted.
            MainActivity.meizu_Token = registerStatus.getPushId();
            MainActivity.meizu_ExpireTime = registerStatus.getExpireTime();
            MainActivity.meizu_GetTime = new Date();

            if (MainApplication.APP_MeiZuPostTokenFlag) {
                Log.e("onPushStatus","超时获取到后的     meizu_Token："+MainActivity.meizu_Token + "      meizu_ExpireTime:"+MainActivity.meizu_ExpireTime);
                // Single quotes are removed from the stored values. An empty phone number skips
                // the whole post because of the length check below.
                String UserphoneNumber = SPOut_Sub("phoneNumber", "").replace("'", "");
                Log.e("onPushStatus","手机存储的电话号号码："+"["+UserphoneNumber+"]");
                // Token 提交地址：配置 BDToken_ForMeiZu（页面用 SPIn 设置）
                MainActivity.BDToken_ForMeiZu = SPOut_Sub("BDToken_ForMeiZu", "").replace("'", "");
                if (UserphoneNumber.length() > 0) {
                    // The body is built by string concatenation. Only data.phoneNumber and
                    // data.deviceId (the push id) vary, and every other field is a constant
                    // literal.
                    String params = "{\"data\": {\"phoneNumber\": \""+UserphoneNumber+"\",\"deviceId\": \""+MainActivity.meizu_Token+"\"},\"module\": \"string\",\"sign\": \"string\",\"time\": 0,\"token\": \"\",\"version\": \"string\"}";
                    // 最多提交两次，code为0时视为成功
                    for (int i = 0; i < 2; i++) {
                        try {
                            Log.e("onPushStatus","Post   开始");
                            Log.e("onPushStatus","Post地址："+MainActivity.BDToken_ForMeiZu);
                            Log.e("onPushStatus","Post参数："+params);
                            // Each pass posts once. The loop stops early only when the reply
                            // parses and its code is "0". For example, a first reply of
                            // {"code":"1"} waits 500 ms and tries again, and a second failure ends
                            // the loop with nothing more done.
                            String PostRestul = GetPostUtil.postjson(MainActivity.BDToken_ForMeiZu, params);
                            Log.e("onPushStatus","Post结果："+PostRestul);

                            if (PostRestul.length() > 0) {
                                JSONTokener jsonParser = new JSONTokener(PostRestul);
                                // The cast throws if the reply is a JSON array or a bare value.
                                // The catch below logs it, and the pause is then skipped, so the
                                // next attempt starts at once.
                                JSONObject posObject = (JSONObject) jsonParser.nextValue();
                                // getString turns a numeric code into its text, so both "0" and 0
                                // count as success.
                                String rslt = posObject.getString("code");
                                Log.e("onPushStatus","Post结果  rslt："+rslt);
                                if (rslt.equals("0")) {
                                    break;
                                }
                            }
                            Thread.sleep(500);
                        } catch (Exception e) {
                            Log.e("onPushStatus","Post 异常："+e.getCause());
                        }

                    }
                    Log.e("onPushStatus","Post   结束");
                }
            }

        } catch (Exception e) {
            // Catches failures outside the retry loop, such as reading the stored values.
            Log.e("onPushStatus", "异常："+e.getMessage());
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.e("onUnRegisterStatus","===============接收到消息：");
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.e("onSubTagsStatus","===============接收到消息：");
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.e("onSubAliasStatus","===============接收到消息：");
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        Log.e("onUpdateNotificationBuilder","===============接收到消息：");


        // The SDK calls this hook so it can set the icons used on the notifications it shows.
        pushNotificationBuilder.setmLargIcon(R.drawable.ic_launcher);        //设置大图标
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.mz_push_notification_small_icon); //设置状态栏小图标
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage pushMessage) {
        Log.e("onNotificationArrived","===============接收到消息：onNotificationArrived title "+pushMessage.getTitle()+"content "+pushMessage.getContent()+" selfDefineContentString "+pushMessage.getSelfDefineContentString()+" notifyId "+pushMessage.getNotifyId());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage pushMessage) {
        Log.e("onNotificationClicked","===============接收到消息：");
        DebugLogger.i(TAG, "onNotificationClicked title " + pushMessage.getTitle() + "content " + pushMessage.getContent() + " selfDefineContentString " + pushMessage.getSelfDefineContentString() + " notifyId " + pushMessage.getNotifyId());
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        Log.e("onNotificationDeleted","===============接收到消息：");
        DebugLogger.i(TAG, "onNotificationDeleted title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString() + " notifyId " + mzPushMessage.getNotifyId());
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        Log.e("onNotifyMessageArrived","===============接收到消息：");
        DebugLogger.i(TAG, "onNotifyMessageArrived messsage " + message);
    }

    /**
     * Shows info as a long toast by posting to the context's main looper, so it can be called from
     * a thread that is not the UI thread.
     */
    private void print(Context mContext, String info) {
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 取得保存的值
     */
    public String SPOut_Sub(String keyStrs, String JSFunName) {
        // Reads the value for keyStrs from File.txt under /sdcard/slj/ through
        // ShareFun.SPOut_Sub_Sub, passing JSFunName along unchanged. Any exception yields "".
        String res = "";
        try {
            String filePath = "/sdcard/slj/";
            String fileName = "File.txt";
            res = ShareFun.SPOut_Sub_Sub(keyStrs, JSFunName, filePath, fileName);
        } catch (Exception e) {
        }
        return res;
    }
}
