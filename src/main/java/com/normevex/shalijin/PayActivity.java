/*
 * Starts a WeChat app payment and opens a share panel for a web page. Tapping the pay button
 * disables it and starts a background thread that sends a GET to the pay server. On HTTP 200 the
 * body goes through handler to the main thread, where pro_WXPay turns it into a PayReq and hands
 * it to the api created in onCreate. The thread then re-enables the button. When the activity is
 * launched with a funNaString extra, onCreate runs WeiXinSharePage at once, which reports back to
 * the page through a JavaScript callback.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PayActivity extends Activity {

	/**
	 * Message code for a pay-parameter reply; handler acts only on this value and ignores any
	 * other.
	 */
	public static final int SHOW_RESPONSE = 0;
        private IWXAPI api;
        /**
         * Built during activity construction on the main thread, so it is bound to the main looper
         * and handleMessage runs on the UI thread, where pro_WXPay may show toasts.
         */
        private Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {

                        case   SHOW_RESPONSE :

                            String response = (String) msg.obj;

                            pro_WXPay(response);
                            break;

                        default:
                            break;
                    }

                }

		
	};




    /**
     * 微信支付
     */
    private void pro_WXPay(String retString){

        // Any failure, such as a body that is not JSON or a missing key (getString throws
        // JSONException), lands in the catch below and only shows a toast.
        try {

            Log.e("get server pay params:",retString);
            JSONObject json = new JSONObject(retString);
            // A body that has a retcode key is treated as a server error; otherwise all seven pay
            // fields must be present, so a body such as {"retcode":-1,"retmsg":"x"} takes the else
            // branch.
            if(null != json && !json.has("retcode") ){
                PayReq req = new PayReq();
                req.appId			= json.getString("appid");
                req.partnerId		= json.getString("partnerid");
                req.prepayId		= json.getString("prepayid");
                req.nonceStr		= json.getString("noncestr");
                req.timeStamp		= json.getString("timestamp");
                req.packageValue	= json.getString("package");
                req.sign			= json.getString("sign");
                // extData is a fixed string, not taken from the server reply.
                req.extData			= "app data";
                Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
                api.sendReq(req);
            }else{
                // If retmsg is missing as well, getString throws here and the outer catch shows
                // the exception text instead.
                Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                Toast.makeText(this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Toast.makeText(this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);

        Log.e("PayActivity", "===============================================================");


        // Creates the API object that the support check and pro_WXPay depend on; it has to exist
        // before any button is tapped.
        api = WXAPIFactory.createWXAPI(this, MainApplication.getAPP_ID_WeiXinLogin());


        Button appayBtn = (Button)findViewById(R.id.appay_btn);
        appayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.e("PayActivity","appayBtn  步骤：   1");
                Button payBtn = (Button)findViewById(R.id.appay_btn);
                // Disabled so repeated taps cannot start parallel requests; the worker thread
                // re-enables it when it ends, whether or not the request succeeded.
                payBtn.setEnabled(false);
               Toast.makeText(PayActivity.this, "获取订单中...", Toast.LENGTH_SHORT).show();
                try {
                    Log.e("PayActivity","appayBtn  步骤：   2");
                            // Returns as soon as the thread has started, so this catch only sees
                            // failures in starting it; network errors are handled inside the
                            // thread.
                            sendRequestWithHttpClient();


                } catch (Exception e1) {
                    Log.e("PAY_GET", "异常："+e1.getMessage());
                    Toast.makeText(PayActivity.this, "异常："+e1.getMessage(), Toast.LENGTH_SHORT).show();
                    payBtn.setEnabled(true);
                }
            }
        });

        Button checkPayBtn = (Button)findViewById(R.id.check_pay_btn);
        checkPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True when the installed app reports an API level at or above the SDK's pay
                // threshold; the toast shows the word true or false.
                boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                Toast.makeText(PayActivity.this, String.valueOf(isPaySupported), Toast.LENGTH_SHORT).show();
            }
        });

        //页面要求分享时（MainActivity.JSInterface.WeiXinSharePage），打开本窗口后分享
        if (getIntent().hasExtra("funNaString")) {
            WeiXinSharePage(getIntent().getStringExtra("funNaString"), getIntent().getStringExtra("url"), getIntent().getStringExtra("title"), getIntent().getStringExtra("description"), getIntent().getStringExtra("PicUrl"));
        }

    }


    /**
     * 微信分享接口
     * @param funNaString  原生调用js 函数名。
     */
	public void WeiXinSharePage(String funNaString,String url,String title,String description,String PicUrl) {
		
		// Every path ends by calling funNaString with ResCode, so the page always gets a reply.
		// ResCode becomes 1 once show returns without throwing, which means the panel opened, not
		// that the user finished sharing.
		String ResCode = "0";  //返回码 0失败 ，1成功
		
		try {
			
			Log.e("WeiXinSharePage","开始");
			Log.e("WeiXinSharePage", "参数       url："+url+ "          title:" +title+ "          description:" + description + "          PicUrl:" + PicUrl);
			

            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle(title);
            // text是分享文本
            oks.setText(description);
            // imagePath是图片的本地路径
            oks.setImagePath(Environment.getExternalStorageDirectory()+"/meinv.jpg");
            oks.setImageUrl(PicUrl);


            oks.setUrl(url);
            oks.setTitleUrl(url);
            // comment是对这条分享的评论
            oks.setComment(description);
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(url);


            oks.show(this);
			ResCode="1";
			Log.e("WeiXinSharePage","分享  发送成功");
			
		} catch (Exception e) {
						
			Log.e("WeiXinSharePage", "异常："+e.getMessage());
		}
		
		// For example, funNaString onShareDone after success gives javascript:onShareDone('1');
		// the name is inserted as is, so it must be a callable JavaScript function name.
		String tmString = "javascript:"+funNaString+"('"+ResCode+"')";
		
		Log.e("WeiXinSharePage","处理后JS函数:"+tmString);
		ShareFun.WebViewRunjs(tmString);
		
		Log.e("WeiXinSharePage", "结束");
	}



	//支付后台地址：页面用 SPIn 保存在配置 ZFJKDZ_IN 中，没有保存时用默认地址
	private static String payServerUrl() {
		// If the lookup throws, or returns null (length then throws a NullPointerException), the
		// catch logs it and the default address is used.
		try {
			String url = ShareFun.SPOut_Sub_Sub("ZFJKDZ_IN", "", "/sdcard/slj/", "File.txt");
			if (url.length() > 0) {
				return url;
			}
		} catch (Exception e) {
			Log.e("payServerUrl", "异常：" + e.getMessage());
		}
		return "http://pay.example:13018/Pay/WXpaySign";
	}

	/**
	 * Sends one GET on a new thread and returns at once; the order total and order number in the
	 * query are fixed values.
	 */
	private void sendRequestWithHttpClient(){

        new Thread(new Runnable() {
            @Override
            public void run() {


                String url =payServerUrl()+"?Body=连环日记-测试&Subject=测试微信支付&TotalAmount=1&OutTradeNo=123456789020";


                HttpClient httpCient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);



                   try {
                       HttpResponse httpResponse = httpCient.execute(httpGet);
                       // Only a 200 reply produces a message; any other status is dropped with no
                       // log or toast, and the user just sees the button come back.
                       if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                           HttpEntity entity = httpResponse.getEntity();


                           String response = EntityUtils.toString(entity, "utf-8");
                           Log.e("sendRequestWithHttpClient", "response："+response);
                           Message message = new Message();
                           message.what = SHOW_RESPONSE;

                           message.obj = response;
                           // Queued on the main looper before the runOnUiThread post below, so
                           // pro_WXPay runs before the button is enabled again.
                           handler.sendMessage(message);

                       }
                   } catch (Exception e) {
                       // Connection and read errors end here; the button is still re-enabled
                       // below.
                       Log.e("sendRequestWithHttpClient", "异常："+e.getMessage());
                       e.printStackTrace();
                   }
                   //请求结束（回复已交给 handler）后才能再点支付
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           findViewById(R.id.appay_btn).setEnabled(true);
                       }
                   });

            }
        }).start();



    }

}
