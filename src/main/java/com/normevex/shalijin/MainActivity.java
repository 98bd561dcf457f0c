/*
 * Hosts a WebView on the bundled index.html and exposes JSInterface as "android". Page scripts use
 * it to open pickers, viewers, payment and scan-result screens, store settings and query a local
 * database. Results reach the page in three ways. onActivityResult turns request codes into
 * javascript: calls on function names the page passed earlier and that were kept in fields. The
 * static handler takes messages 56 to 58 from other classes. Some callbacks call
 * ShareFun.WebViewRunjs directly. onCreate also starts two reminder services and asks for storage
 * and location permissions on API 23 and up.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.Toast;

import com.normevex.shalijin.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.serialization.SoapObject;

/**
 * The launcher: a WebView showing the start page. The page calls the app through the methods of JSInterface
 * (registered as "android"); the app answers the page through ShareFun.WebViewRunjs.
 */
public class MainActivity extends Activity implements PermissionInterface {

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
	/**
	 * Sizes are kept as decimal strings, which getSelectedSize parses; this list must keep the
	 * same length and order as mSelectedFile_SY_WJCK.
	 */
	public static List<String> mSelectedSize_SY_WJCK = new LinkedList<String>();
	//魅族推送 Token、有效期（秒）、取得时间，Token 提交地址
	public static String meizu_Token = "";
	public static int meizu_ExpireTime = 0;
	public static Date meizu_GetTime = new Date();
	public static String BDToken_ForMeiZu = "";
	//后台下载图片的队列，一次下载一张
	private static ExecutorService XM_HTXZ_Queue = Executors.newSingleThreadExecutor();

	public WebView mWebView;
	//创建于主线程，保留同一个实例
	public MainActivity_Sub mMainActivity_Sub;
	//日期、时间选择结果返回给页面的函数
	private String XZ_JSFunName = "";
	//验票结果窗口 "返回扫码" 时回调的页面函数
	private String SMRes_JSFunName = "";
	//接收支付结果的页面函数名（微信支付、支付宝支付）
	private String WeiXinPay_funNaString = "";
	private String AliPay_funNaString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MainApplication.setMainActivity(this);
		mMainActivity_Sub = new MainActivity_Sub();

		// The static handler is replaced on each onCreate, so messages reach the newest instance;
		// it is built on the main thread, so handleMessage runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					//查看图片：msg.obj 为图片URL列表，全屏显示，从 CKTP_Pub_FirstShowNo 开始；本地无图时显示 tpjzd.jpg
					case 56:
						try {
							// The placeholder is copied from assets to /sdcard/slj/ only once;
							// later views find the file and skip decoding the asset.
							if (!fileIsExists("/sdcard/slj/tpjzd.jpg")) {
								saveFile(BitmapFactory.decodeStream(getAssets().open("tpjzd.jpg")), "tpjzd.jpg");
							}
						} catch (IOException e) {
							Log.e("CKTP", "异常：" + e.getMessage());
						}
						Dialog viewer = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						viewer.setContentView(R.layout.activity_cktp);
						Gallery gallery = (Gallery) viewer.findViewById(R.id.gallery);
						// msg.obj must be the String URL list, because the cast here fails on any
						// other type.
						gallery.setAdapter(new GalleryAdapter(MainActivity.this, (String) msg.obj));
						// The start position is read from mMainActivity_Sub, so
						// CKTP_Pub_FirstShowNo must be set before message 56 is sent.
						gallery.setSelection(mMainActivity_Sub.CKTP_Pub_FirstShowNo);
						viewer.show();
						break;
					//微信支付结果（WXPayEntryActivity）：57 成功，58 失败或取消；关闭结果窗口，告诉页面 1 或 0
					case 57:
					case 58:
						// _instance must still refer to the open result screen when 57 or 58
						// arrive.
						WXPayEntryActivity._instance.finish();
						// With WeiXinPay_funNaString "payDone", message 57 runs
						// javascript:payDone('1') and 58 runs payDone('0').
						ShareFun.WebViewRunjs("javascript:" + WeiXinPay_funNaString + "('" + (msg.what == 57 ? "1" : "0") + "')");
						break;
					default:
						break;
				}
			}
		};

		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface are callable from the page on API 17 and up.
		mWebView.addJavascriptInterface(new JSInterface(), "android");
		mWebView.loadUrl("file:///android_asset/index.html");

		//启动消息提醒服务
		startService(new Intent(this, YBXXMessageRemberBasic.class));
		// Both services get a start request on every onCreate; for a service that is already
		// running this only delivers another start.
		startService(new Intent(this, MessageReminder.class));
		//Android 6 起，存储和定位权限要用户允许
		if (Build.VERSION.SDK_INT >= 23) {
			// One missing permission is enough to request the whole list again; the loop stops at
			// the first one it finds.
			for (String permission : getPermissions()) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(getPermissions(), getPermissionsRequestCode());
					break;
				}
			}
		}
		//从通知打开时，页面加载完成后把激活类型、消息数量、提醒数量交给页面
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Bundle extras = getIntent().getExtras();
				// Only launches whose extras carry JHLX call the page; a missing XXSL or TXSL
				// becomes '', as in TZXX('1','3','').
				if (extras != null && extras.getString("JHLX") != null) {
					ShareFun.WebViewRunjs("javascript:TZXX('" + extras.getString("JHLX") + "','" + extras.getString("XXSL", "") + "','" + extras.getString("TXSL", "") + "')");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 to 3 come from StartXZ, 4 from SY_FJ_Main and 5 and 6 from the scan-result
		// screens; launches with -1 never return here.
		switch (requestCode) {
			//DownloadActivity 下载完成，打开文件
			case 25:
				if (resultCode == RESULT_OK) {
					MyOpenFile(data.getStringExtra("path"));
				}
				break;
			//日期、时间选择：确定时返回 rq、sj，取消时不带值
			case 1:
			case 2:
			case 3:
				// A cancelled pick calls the function with no arguments, so the page can tell a
				// cancel from a choice.
				if (resultCode != RESULT_OK) {
					ShareFun.WebViewRunjs("javascript:" + XZ_JSFunName + "()");
				} else if (requestCode == 3) {
					ShareFun.WebViewRunjs("javascript:" + XZ_JSFunName + "('" + data.getStringExtra("rq") + "','" + data.getStringExtra("sj") + "')");
				} else {
					// Code 1 passes only rq and code 2 only sj.
					ShareFun.WebViewRunjs("javascript:" + XZ_JSFunName + "('" + data.getStringExtra(requestCode == 1 ? "rq" : "sj") + "')");
				}
				break;
			//SY_FJ_Main 选好的文件交给页面的函数 SCWJ_fshs(上传类型, 上传结果, 数量, 路径0, 路径1...)
			case 4:
				if (resultCode == RESULT_OK) {
					String js = "javascript:" + data.getStringExtra("SCWJ_fshs") + "('" + data.getStringExtra("SCWJ_sclx")
							+ "','" + data.getStringExtra("SCWJ_scjg") + "','" + data.getStringExtra("sl") + "'";
					// sl must parse as an int, and extras path0 to path(sl-1) are appended: sl "2"
					// gives fn('type','res','2','p0','p1').
					for (int i = 0; i < Integer.parseInt(data.getStringExtra("sl")); i++) {
						js += ",'" + data.getStringExtra("path" + i) + "'";
					}
					ShareFun.WebViewRunjs(js + ")");
				}
				break;
			//验票结果窗口 "返回扫码"
			case 5:
			case 6:
				if (resultCode == RESULT_OK) {
					ShareFun.WebViewRunjs("javascript:" + SMRes_JSFunName + "('" + data.getStringExtra("FromMars") + "')");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A single denied permission counts as failure and stops the check.
		if (requestCode == getPermissionsRequestCode()) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					requestPermissionsFail();
					return;
				}
			}
			requestPermissionsSuccess();
		}
	}

	@Override
	public int getPermissionsRequestCode() {
		// 7 does not clash with the activity request codes 1 to 6 and 25 handled above.
		return 7;
	}

	//存储（/sdcard/slj/、选择图片和文件）、定位（GPSLocation）
	@Override
	public String[] getPermissions() {
		return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	}

	@Override
	public void requestPermissionsFail() {
		Toast.makeText(this, "未允许存储或定位权限，文件、图片和定位功能将无法使用", Toast.LENGTH_LONG).show();
	}

	//都已允许，不用再做什么
	@Override
	public void requestPermissionsSuccess() {
	}

	/**
	 * The page's calls. They arrive on a background thread: UI work goes to the main thread.
	 */
	public class JSInterface {

		//保存配置
		@JavascriptInterface
		public void SPIn(String keyStrs, String keyvals) {
			try {
				// Settings go to /sdcard/slj/File.txt through ShareFun; exceptions are only
				// logged, so the page gets no error.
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
			// Interface methods run on a WebView background thread, so UI work is posted to the
			// main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.XZDAWJ_Sub(wjurldz);
				}
			});
		}

		//选择日期，szrq 为 yyyy-MM-dd，结果返回给页面的函数 JSFunName
		@JavascriptInterface
		public void XZRl(String szrq, String JSFunName) {
			// Request code 1 routes the answer to the rq-only branch in onActivityResult.
			StartXZ(new Intent(MainActivity.this, XZRl.class).putExtra("szrq", szrq), 1, JSFunName);
		}

		//选择时间，szsj 为 HH:mm
		@JavascriptInterface
		public void XZSj(String szsj, String JSFunName) {
			StartXZ(new Intent(MainActivity.this, XZSj.class).putExtra("szsj", szsj), 2, JSFunName);
		}

		//选择日期和时间
		@JavascriptInterface
		public void XZRlSj(String szrq, String szsj, String JSFunName) {
			StartXZ(new Intent(MainActivity.this, XZRlSj.class).putExtra("szrq", szrq).putExtra("szsj", szsj), 3, JSFunName);
		}

		private void StartXZ(final Intent intent, final int requestCode, String JSFunName) {
			// Only one picker callback name is kept, so a second pick started before the first
			// returns sends both answers to the later function.
			XZ_JSFunName = JSFunName;
			startScreen(intent, requestCode);
		}

		//验票成功、失败窗口，"返回扫码" 时调用页面函数 JSFunName
		@JavascriptInterface
		public void SMRes_CG(String desp, String id, String dn, String mo, String ps, String tk, String jq, String GZRY, String ck, String JSFunName) {
			// Codes 5 and 6 both call back SMRes_JSFunName with the FromMars extra.
			startScreen(SMResIntent(SMRes_CG.class, JSFunName, desp, id, dn, mo, ps, tk, jq, GZRY, ck), 5);
		}

		@JavascriptInterface
		public void SMRes_SB(String desp, String id, String dn, String mo, String ps, String tk, String jq, String GZRY, String ck, String JSFunName) {
			startScreen(SMResIntent(SMRes_SB.class, JSFunName, desp, id, dn, mo, ps, tk, jq, GZRY, ck), 6);
		}

		//GPS 定位
		@JavascriptInterface
		public void GPSLocation() {
			// With a request code of -1, startActivityForResult delivers no result, the same as
			// startActivity.
			startScreen(new Intent(MainActivity.this, GPSLocation.class), -1);
		}

		//播放视频
		@JavascriptInterface
		public void VlcPlayerActivity(String url, boolean showSeekBar, boolean playImmediately) {
			Intent intent = new Intent(MainActivity.this, VlcPlayerActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("showSeekBar", showSeekBar);
			intent.putExtra("playImmediately", playImmediately);
			startScreen(intent, -1);
		}

		//UHF 标签读写
		@JavascriptInterface
		public void EPC() {
			startScreen(new Intent(MainActivity.this, EPC.class), -1);
		}

		private Intent SMResIntent(Class<?> screen, String JSFunName, String... values) {
			SMRes_JSFunName = JSFunName;
			// The varargs must hold exactly these nine values in this order, as SMRes_CG and
			// SMRes_SB pass them.
			String[] keys = {"desp", "id", "dn", "mo", "ps", "tk", "jq", "GZRY", "ck"};
			Intent intent = new Intent(MainActivity.this, screen);
			for (int i = 0; i < keys.length; i++) {
				intent.putExtra(keys[i], values[i]);
			}
			return intent;
		}

		//在主线程打开窗口，requestCode 为 -1 时不要结果
		private void startScreen(final Intent intent, final int requestCode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivityForResult(intent, requestCode);
				}
			});
		}

		//微信支付，结果返回给页面的函数 funNaString
		@JavascriptInterface
		public void WeiXinPay(final String funNaString, final String GetPayPrepareIDUrl, final String Body, final String Subject, final String TotalAmount, final String OutTradeNo, final String ExPar_1, final String ExPar_2, final String ExPar_3) {
			// The name is stored before the work is posted, so the handler's case 57 or 58 can use
			// it later.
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

		//功能库（YiBa.db 的 cg 表）
		private final MySQLiteOpenHelper mMySQLiteOpenHelper = new MySQLiteOpenHelper(MainActivity.this);

		//功能库新增/修改（czbj 1，cgnr：GNMC|||GNZMK|||PID|||ZT|||NR）或删除（czbj 2）
		@JavascriptInterface
		public boolean CG_TXD(String czbj, String guid, String cgnr) {
			// These run synchronously on the bridge thread and hand their boolean straight back to
			// the calling script.
			return mMySQLiteOpenHelper.CG_TXD(mMySQLiteOpenHelper.getWritableDatabase(), czbj, guid, cgnr);
		}

		//功能库查询，结果（JSON）返回给页面的函数 tzhs
		@JavascriptInterface
		public boolean CG_CX(String cxtj, String tjgjz, String tzhs, String cxguid) {
			return mMySQLiteOpenHelper.CG_CX(mMySQLiteOpenHelper.getWritableDatabase(), cxtj, tjgjz, tzhs, cxguid);
		}

		//调用 WebService，参数名 keys 和参数值 values 用 ||| 分隔，结果返回给页面的函数 JSFunName
		@JavascriptInterface
		public void callWebService(final String url, final String methodName, final String namespace, final String soapAction,
				final String keys, final String values, final String JSFunName) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty keys string passes a null map. The pipes are escaped because split
					// takes a regex. A limit of -1 keeps trailing empty parts, so "a|||" gives
					// ["a",""] and keys stay aligned with values.
					WebServiceUtils.callWebService(url, methodName, namespace, soapAction, keys.length() > 0 ? new HashMap<String, String>() : null,
							Arrays.asList(keys.split("\\|\\|\\|", -1)), Arrays.asList(values.split("\\|\\|\\|", -1)), new WebServiceUtils.WebServiceCallBack() {
						@Override
						public void callBack(SoapObject result) {
							// The SoapObject's toString is placed between single quotes as the
							// only argument.
							ShareFun.WebViewRunjs("javascript:" + JSFunName + "('" + result + "')");
						}
					});
				}
			});
		}

		//查看图片：幻灯片模式，从第一张开始
		@JavascriptInterface
		public void CKTP(final String tpurllb) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.CKTP_Sub(tpurllb);
				}
			});
		}

		//查看图片：列表模式，从第 ShowNo 张开始
		@JavascriptInterface
		public void CKTP_1(final String tpurllb, final String ShowNo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.CKTP_1_Sub(tpurllb, ShowNo);
				}
			});
		}

		//查看图片：列表模式，并在后台下载其余图片
		@JavascriptInterface
		public void CKTP_2(final String tpurllb, final String ShowNo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainActivity_Sub.CKTP_2_Sub(tpurllb, ShowNo);
				}
			});
		}

		//下载开机图片，存为 /sdcard/slj/zxxt.png
		@JavascriptInterface
		public void DownLoadFlashPic(String url, String ExPar_1, String ExPar_2) {
			// Unlike the viewer calls, this runs on the bridge thread without being posted to the
			// main thread.
			mMainActivity_Sub.DownLoadFlashPic_Sub(url, ExPar_1, ExPar_2);
		}

		//选择要发送的文件，结果交给页面的函数 SCWJ_fshs
		@JavascriptInterface
		public void SY_FJ_Main(String ckm, String BasUrl, String SCWJ_fshs, String SCWJ_scjg) {
			Intent intent = new Intent(MainActivity.this, SY_FJ_Main.class);
			intent.putExtra("ckm", ckm);
			intent.putExtra("BasUrl", BasUrl);
			intent.putExtra("SCWJ_fshs", SCWJ_fshs);
			intent.putExtra("SCWJ_scjg", SCWJ_scjg);
			startScreen(intent, 4);
		}

		//分享页面：在支付分享窗口 PayActivity 中分享，结果返回给页面的函数 funNaString
		@JavascriptInterface
		public void WeiXinSharePage(String funNaString, String url, String title, String description, String PicUrl) {
			// Started with startActivity, so no result comes back through onActivityResult.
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
	public void Add_XM_HTXZYHTPWJ(final String url) {
		// The static single-thread executor runs downloads one at a time, in the order they were
		// queued, for all instances.
		XM_HTXZ_Queue.execute(new Runnable() {
			@Override
			public void run() {
				//每张图片只下载一次，存为 /sdcard/slj/<文件名>
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				try {
					// Files are named only by the URL's last segment, so two URLs ending in the
					// same name share one file and the second is skipped.
					if (!fileIsExists("/sdcard/slj/" + fileName)) {
						Bitmap bm = getImage(url);
						if (bm != null) {
							saveFile(bm, fileName);
						}
					}
				} catch (Exception e) {
					Log.e("Add_XM_HTXZYHTPWJ", "异常：" + e.getMessage());
				}
			}
		});
	}

	//支付宝支付结果
	public void ReturnAliPayRes(String resultStatus, String result) {
		Log.e("ReturnAliPayRes", "resultStatus:" + resultStatus + "  result:" + result);
		// Both values are put between single quotes as the two arguments of the stored page
		// function.
		ShareFun.WebViewRunjs("javascript:" + AliPay_funNaString + "('" + resultStatus + "','" + result + "')");
	}

	public static boolean fileIsExists(String strFile) {
		return new File(strFile).exists();
	}

	//选择文件的总大小（字节）
	public static long getSelectedSize() {
		long size = 0;
		for (String s : mSelectedSize_SY_WJCK) {
			// Each entry must be a decimal string, or parseLong throws NumberFormatException.
			size += Long.parseLong(s);
		}
		return size;
	}

	public static String getDataSize(long size) {
		return MyAdapter_SY_SP.getDataSize(size);
	}

	public static Bitmap getLoacalBitmap(String url) {
		return BitmapFactory.decodeFile(url);
	}

	/**
	 * These static wrappers let other classes reach MainActivity_Sub's helpers through
	 * MainActivity.
	 */
	public static Bitmap getImage(String path) throws Exception {
		return MainActivity_Sub.getImage(path);
	}

	public static boolean saveFile(Bitmap bm, String fileName) throws IOException {
		return MainActivity_Sub.saveFile(bm, fileName);
	}
}
