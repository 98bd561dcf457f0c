package com.normevex.shalijin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.normevex.shalijin.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The launcher: a WebView showing the start page. The page calls the app through the methods of JSInterface
 * (registered as "android"); the app answers the page through ShareFun.WebViewRunjs.
 */
public class MainActivity extends Activity {

	//主窗口消息处理，其他类发送的消息在 onCreate 的 handler 中处理
	public static Handler handler = null;
	//查看图片时的等待对话框
	public static Dialog CKTP_LoadingDialog = null;
	public static Dialog CKTP_Dialog = null;
	//分别对应轮播图片URL地址、下载状态标记、存储状态标记
	public static String[] CKTP_URL=null;
	public static String[] CKTP_XZBJ=null;
	public static String[] CKTP_CZBJ=null;	
	//选择的文件路径和大小，一一对应
	public static List<String> mSelectedFile_SY_WJCK = new LinkedList<String>();
	public static List<String> mSelectedSize_SY_WJCK = new LinkedList<String>();
	//魅族推送 Token、有效期（秒）、取得时间，Token 提交地址
	public static String meizu_Token = "";
	public static int meizu_ExpireTime = 0;
	public static Date meizu_GetTime = new Date();
	public static String BDToken_ForMeiZu = "";

	public WebView mWebView;
	//创建于主线程，保留同一个实例
	public MainActivity_Sub mMainActivity_Sub;
	//接收支付结果的页面函数名（微信支付、支付宝支付）
	private String WeiXinPay_funNaString = "";
	private String AliPay_funNaString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MainApplication.setMainActivity(this);
		mMainActivity_Sub = new MainActivity_Sub();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					//微信支付结果（WXPayEntryActivity）：57 成功，58 失败或取消；关闭结果窗口，告诉页面 1 或 0
					case 57:
					case 58:
						WXPayEntryActivity._instance.finish();
						ShareFun.WebViewRunjs("javascript:" + WeiXinPay_funNaString + "('" + (msg.what == 57 ? "1" : "0") + "')");
						break;
					default:
						break;
				}
			}
		};

		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JSInterface(), "android");
		mWebView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			//DownloadActivity 下载完成，打开文件
			case 25:
				if (resultCode == RESULT_OK) {
					MyOpenFile(data.getStringExtra("path"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The page's calls. They arrive on a background thread: UI work goes to the main thread.
	 */
	public class JSInterface {

		//保存配置
		@JavascriptInterface
		public void SPIn(String keyStrs, String keyvals) {
			try {
				ShareFun.SPIn_Sub(keyStrs, keyvals, "/sdcard/slj/", "File.txt");
			} catch (Exception e) {
				Log.e("SPIn", "异常：" + e.getMessage());
			}
		}

		//读取配置，值返回给页面的函数 JSFunName
		@JavascriptInterface
		public void SPOut(String keyStrs, String JSFunName) {
			try {
				ShareFun.SPOut_Sub_Sub(keyStrs, JSFunName, "/sdcard/slj/", "File.txt");
			} catch (Exception e) {
				Log.e("SPOut", "异常：" + e.getMessage());
			}
		}

		//下载并打开文件
		@JavascriptInterface
		public void XZDAWJ(final String wjurldz) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.XZDAWJ_Sub(wjurldz);
				}
			});
		}

		//微信支付，结果返回给页面的函数 funNaString
		@JavascriptInterface
		public void WeiXinPay(final String funNaString, final String GetPayPrepareIDUrl, final String Body, final String Subject, final String TotalAmount, final String OutTradeNo, final String ExPar_1, final String ExPar_2, final String ExPar_3) {
			WeiXinPay_funNaString = funNaString;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.WeiXinPay_Sub(funNaString, GetPayPrepareIDUrl, Body, Subject, TotalAmount, OutTradeNo, ExPar_1, ExPar_2, ExPar_3);
				}
			});
		}

		//支付宝支付，结果返回给页面的函数 funNaString
		@JavascriptInterface
		public void AliPay(final String funNaString, final String GetPayPrepareIDUrl, final String Body, final String Subject, final String TotalAmount, final String OutTradeNo, final String ExPar_1, final String ExPar_2, final String ExPar_3) {
			AliPay_funNaString = funNaString;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.AliPay_Sub(funNaString, GetPayPrepareIDUrl, Body, Subject, TotalAmount, OutTradeNo, ExPar_1, ExPar_2, ExPar_3);
				}
			});
		}

		//分享页面：在支付分享窗口 PayActivity 中分享，结果返回给页面的函数 funNaString
		@JavascriptInterface
		public void WeiXinSharePage(String funNaString, String url, String title, String description, String PicUrl) {
			startActivity(new Intent(MainActivity.this, PayActivity.class).putExtra("funNaString", funNaString).putExtra("url", url)
					.putExtra("title", title).putExtra("description", description).putExtra("PicUrl", PicUrl));
		}
	}

	//显示提示文字
	public void TextDialog(String text) {
		new AlertDialog.Builder(this).setMessage(text).setPositiveButton("确定", null).show();
	}

	//用扩展名对应的程序打开本地文件
	public void MyOpenFile(String filePath) {
		try {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("MyOpenFile", "异常：" + e.getMessage());
		}
	}

	//添加图片到后台下载列表（查看图片时使用）
	public void Add_XM_HTXZYHTPWJ(String url) {
	}

	//支付宝支付结果
	public void ReturnAliPayRes(String resultStatus, String result) {
		Log.e("ReturnAliPayRes", "resultStatus:" + resultStatus + "  result:" + result);
		ShareFun.WebViewRunjs("javascript:" + AliPay_funNaString + "('" + resultStatus + "','" + result + "')");
	}

	public static boolean fileIsExists(String strFile) {
		return new File(strFile).exists();
	}

	//选择文件的总大小（字节）
	public static long getSelectedSize() {
		long size = 0;
		for (String s : mSelectedSize_SY_WJCK) {
			size += Long.parseLong(s);
		}
		return size;
	}

	public static Bitmap getLoacalBitmap(String url) {
		return BitmapFactory.decodeFile(url);
	}

	public static Bitmap getImage(String path) throws Exception {
		return MainActivity_Sub.getImage(path);
	}

	public static boolean saveFile(Bitmap bm, String fileName) throws IOException {
		return MainActivity_Sub.saveFile(bm, fileName);
	}
}
