/*
 * Receives the WeChat SDK callback for a payment request and passes the outcome to MainActivity's
 * handler. onCreate and onNewIntent both give the incoming intent to IWXAPI.handleIntent, which
 * calls back onReq or onResp on this activity. onResp turns the response code into a Message. The
 * result string is static, so it is shared and is reset on each response.
 */
package com.normevex.shalijin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.normevex.shalijin.MainActivity;
import com.normevex.shalijin.MainApplication;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    /**
     * Set at the end of onCreate so other code can reach the latest instance of this activity; it
     * is not cleared here.
     */
    public static WXPayEntryActivity _instance = null;
    private IWXAPI api;
    private static String ResCode_Pay="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WXPayEntryActivity", "onCreate=======================================================开始");
        // The api must exist before handleIntent runs, and onNewIntent relies on the api created
        // here.
        api = WXAPIFactory.createWXAPI(this, MainApplication.getAPP_ID_WeiXinLogin());
        api.handleIntent(getIntent(), this);
        _instance = this;
        Log.e("WXPayEntryActivity", "onCreate=======================================================结束");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cleared first so a response of another type sends an empty code rather than the previous
        // response's code.
        ResCode_Pay="";
        Log.e("WXPayEntryActivity","onResp  resp.errCode:"+ String.valueOf(resp.errCode));

        // Only a type 5 response sets the code. Any other type sends an empty string, which keeps
        // what at 58.
        if (resp.getType() == 5) {// 微信支付回调
            ResCode_Pay = String.valueOf(resp.errCode);
            Log.e("WXPayEntryActivity", "onResp  openid：【"+ResCode_Pay+"】");
        }
        Message m = MainActivity.handler.obtainMessage();
        m.what =58;
        // A code of "0" selects 57, and every other code, including the empty one, keeps 58. In
        // both cases the code string travels as m.obj.
        if (ResCode_Pay.equals("0")) {
            m.what = 57;
        }
        m.obj = ResCode_Pay;
        MainActivity.handler.sendMessage(m);
        Log.e("WXEntryActivity", "onResp  结束："+ResCode_Pay);
    }


}
