/*
 * Turns "|||"-separated lists of image URLs into the shared image state used by the image viewer,
 * downloads missing images on worker threads into /sdcard/slj/, opens or fetches single files, and
 * starts WeChat and Alipay payments from an order URL. The CKTP_* methods replace CKTP_URL and
 * reset the CKTP_XZBJ and CKTP_CZBJ flag arrays. If the chosen image is already on disk, they post
 * message 56 with the list to MainActivity.handler. Otherwise they open
 * MainActivity.CKTP_LoadingDialog and call XM_XCDYXZTP, whose HttpDoIms_Thread saves the image,
 * sets the flags and reports through HttpDoIms_Thread_Hanlder, which closes the dialog and posts
 * the same message 56. HttpDoIms_Thread searches CKTP_URL, so a list must be set before any
 * download starts. The payment flows fetch the server reply on a background thread, handle it on a
 * handler, and hand it to the payment SDK.
 */
package com.normevex.shalijin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// The image lists are MainActivity's own arrays, filled here and read by the viewer.
import static com.normevex.shalijin.MainActivity.CKTP_URL;
import static com.normevex.shalijin.MainActivity.CKTP_XZBJ;
import static com.normevex.shalijin.MainActivity.CKTP_CZBJ;

public class MainActivity_Sub {

	/**
	 * Created when the class is initialised, so it binds to the Looper of the thread that first
	 * loads MainActivity_Sub. Its handleMessage does nothing with the message it gets from
	 * saveFileRunnable.
	 */
	private  static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
         }
    };
    
	/**
	 * Saves the static XM_XCDYXZTP_mBitmap under the fixed name chrysanthemum.jpg in /sdcard/slj/.
	 */
	private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
            	saveFile(XM_XCDYXZTP_mBitmap, "chrysanthemum.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Reached after a save or a caught IOException alike, so the empty message only marks
            // that the run has finished.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    }; 
	
	
	/**
	 * Static, so every instance shares it; each DownLoadFlashPic_Thread run overwrites it with its
	 * own download, or with null when the download fails.
	 */
	public static  Bitmap DownLoadFlashPic_mBitmap=null;
	public static  Bitmap XM_XCDYXZTP_mBitmap=null;	
	/**
	 * Start index chosen by the most recent CKTP_* call, copied from the per-mode index;
	 * HttpDoIms_Thread_Hanlder only logs it.
	 */
	public Integer CKTP_Pub_FirstShowNo=0;
	/**
	 * Per-mode start indexes; each is reset to 0 at the start of its own method before ShowNo is
	 * parsed.
	 */
	public Integer CKTP_1_FirstShowNo=0;
	public Integer CKTP_2_FirstShowNo=0;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so
	 * MainActivity_Sub must be constructed on a thread with a Looper for these field handlers.
	 */
	public Handler DownLoadFlashPic_Thread_Hanlder = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Log.e("DownLoadFlashPic_Thread_Hanlder","handleMessage处理");
			// Case 1 only arrives from DownLoadFlashPic_Thread when its params are "0".
			// DownLoadFlashPic_Sub passes "1", so nothing is sent on that path.
			switch (msg.what) 
			{
				case 1:
					Log.e("DownLoadFlashPic_Thread_Hanlder","msg.what = 1 的处理");
					break;
				default:
					break;
			}
		}
	};
	
	//处理显示的图片
	public Handler HttpDoIms_Thread_Hanlder = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Log.e("HttpDoIms_Thread_Hanlder","处理显示的图片");
			switch (msg.what) 
			{
				// Sent by HttpDoIms_Thread's finally block when params is "0", as every CKTP_*
				// caller passes. It therefore follows both successful and failed downloads, and
				// the viewer is asked to show the list either way.
				case 1:
					//关闭等待
					LoadingDialogUtils.closeDialog(MainActivity.CKTP_LoadingDialog);
					
					// obj is the whole "|||"-separated list given to XM_XCDYXZTP, not the single
					// downloaded URL.
					String result=msg.obj.toString();
					Log.e("HttpDoIms_Thread_Hanlder","需要调用主窗口方法CKTP_Preview(result);["+String.valueOf(CKTP_Pub_FirstShowNo)+"]");

					// What 56 with the list as obj is the same message the CKTP_* methods post
					// when the image is already cached, so the viewer gets the same input on both
					// paths.
					Message sendMess = MainActivity.handler.obtainMessage();
					sendMess.what = 56;
					sendMess.obj=result;
					MainActivity.handler.sendMessage(sendMess);	
					
					break;
				default:
					break;
			}
		}
	};
	
	
	//下载并打开文件
	public void XZDAWJ_Sub(String wjurldz)
	{
		// Every exception is swallowed here, including the one thrown by a null wjurldz, so a
		// failure shows no dialog.
		try
		{	
			ShareFun.writeLogExt("XZDAWJ","下载并打开文件,传入参数：wjurldz  "+wjurldz);
			

			String wjlj="";

			// Downloaded and opened files share this folder with the viewer images; a file is
			// found again by its bare name alone.
			String basepath="/sdcard/slj/";

			// Entries with this prefix are only opened from the local folder and are never
			// downloaded; for example, "DKFJWJ/a.pdf" opens /sdcard/slj/a.pdf.
			if (wjurldz.startsWith("DKFJWJ/"))
			{
				if (wjurldz.lastIndexOf("/")<=0)
				{
					MainApplication.getMainActivity().TextDialog(MainApplication.getMainActivity().getString(R.string.title_XZDKWJ_DZCW));					
				}
				else
				{
					String wjm="";
					wjm=wjurldz.substring(wjurldz.lastIndexOf("/")+1);

					// A value ending in "/" leaves wjm empty, and the method then returns without
					// any message.
					if (wjm.length()>0)
					{
						wjlj=basepath+wjm;
						ShareFun.writeLogExt("XZDAWJ","调用MyOpenFile打开本地文件："+wjlj);
						MainApplication.getMainActivity().MyOpenFile(wjlj);
					}
				}
			}
			else
			{
				// Other values need a "/" after the first character; without one, the
				// address-error text is logged and shown.
				if (wjurldz.lastIndexOf("/")<=0)
				{
					ShareFun.writeLogExt("XZDAWJ",MainApplication.getMainActivity().getString(R.string.title_XZDKWJ_DZCW));
					MainApplication.getMainActivity().TextDialog(MainApplication.getMainActivity().getString(R.string.title_XZDKWJ_DZCW));
				}
				else
				{
					//判断本地文件是否存在，如果存在，则打开，否则开始下载文件
					String wjm="";
					wjm=wjurldz.substring(wjurldz.lastIndexOf("/")+1);
					
					ShareFun.writeLogExt("XZDAWJ","下载在线资源，并打开，  文件名："+wjm);

					
					// The name needs a "." after its first character: "a.pdf" passes, while ".pdf"
					// and "readme" show the address error.
					if (wjm.lastIndexOf(".")<=0)
					{
						ShareFun.writeLogExt("XZDAWJ",MainApplication.getMainActivity().getString(R.string.title_XZDKWJ_DZCW));
						MainApplication.getMainActivity().TextDialog(MainApplication.getMainActivity().getString(R.string.title_XZDKWJ_DZCW));
					}
					else
					{
						wjlj=basepath+wjm;

						File wjmfile = new File(wjlj);

						// An existing local copy is opened directly, so a file is downloaded at
						// most once until it is deleted.
						if (wjmfile.exists())
						{
							ShareFun.writeLogExt("XZDAWJ","需要下载文件存在，调用MyOpenFile打开本地文件："+wjlj);
							MainApplication.getMainActivity().MyOpenFile(wjlj);
						}
						else
						{
							ShareFun.writeLogExt("XZDAWJ","需要下载文件不存在，开始下载文件");
							// DownloadActivity gets the full URL under the key "url".
							Intent intent = new Intent();
							intent.setClass(MainApplication.getMainActivity(), DownloadActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url",wjurldz);
							intent.putExtras(bundle);
							// Request code 25 is how the main activity's onActivityResult can
							// recognise the end of this download.
							MainApplication.getMainActivity().startActivityForResult(intent,25); 							
						}
					}
				}	
			}	
		}catch (Exception e1){}	
	}
	
	
	
	//开机下载背景图片
	public void DownLoadFlashPic_Sub(String url,String ExPar_1,String ExPar_2)
	{
		Log.e("DownLoadFlashPic_Sub","开始");
						
		try 
		{
			// Only xztpUrl is used; the three local variables just copy url and a fixed "1", and
			// ExPar_1 and ExPar_2 play no part.
			Thread Pth=null;
			String xztpUrl="";
			String dyylckbj="";
			String tpurllb="";

			xztpUrl=url;
			dyylckbj="1";
			tpurllb=xztpUrl;

	        // With params "1", the thread saves the image as zxxt.png but does not send its
	        // completion message, so the caller gets no callback.
	        Pth=new Thread(new DownLoadFlashPic_Thread("GET", xztpUrl, dyylckbj, MainActivity.handler, 24,tpurllb));  
	        Pth.start();

		} 
		catch (Exception e1) 
		{
			Log.e("DownLoadFlashPic_Sub", "异常："+e1.getMessage());
		}
		Log.e("DownLoadFlashPic_Sub","结束");
	}
	


	//查看图片处理--列表模式，从界面传入第一次要显示的图片编号
	public void CKTP_2_Sub(String tpurllb,String ShowNo)
	{
		Log.e("CKTP_2_Sub","开始");
		
		try 
		{
			// Null or empty lists return before CKTP_URL is touched, so the earlier list stays in
			// place.
			if (tpurllb==null)
			{
				return;
			}
			
			if (tpurllb.length()<=0)
			{
				return;
			}
			
			CKTP_URL = tpurllb.split("\\|\\|\\|");
			
			if (CKTP_URL.length<=0)
			{
				return;
			}
			
			CKTP_2_FirstShowNo=0;
			if (ShowNo.equals(""))
			{
				CKTP_2_FirstShowNo=0;
			}
			
			// An empty or non-numeric ShowNo throws here and is ignored, leaving index 0. A null
			// ShowNo already failed at the equals call above and ended the method through the
			// outer catch.
			try
			{
				CKTP_2_FirstShowNo=Integer.parseInt(ShowNo);
			}
			catch (Exception e1)
			{
				
			}
			
			// Only indexes past the end are reset: "5" with three entries becomes 0. A negative
			// value fails on the array access below and is caught by the outer catch.
			if (CKTP_2_FirstShowNo>=CKTP_URL.length)
			{
				CKTP_2_FirstShowNo=0;
			}
			
			// Published so that HttpDoIms_Thread_Hanlder logs the index that was actually used.
			CKTP_Pub_FirstShowNo=CKTP_2_FirstShowNo;
			
			Log.e("CKTP_2_Sub","处理后CKTP_2_FirstShowNo["+String.valueOf(CKTP_2_FirstShowNo)+"]");

			String tmUrlString="";
			
			tmUrlString = CKTP_URL[CKTP_2_FirstShowNo];

			//如果图片地址不含有"/"，则图片地址错误则返回				
			if (tmUrlString.indexOf("/")<=0)
			{
				return;
			}

			int i=0;		
			
			//分别对应轮播图片URL地址、下载状态标记、存储状态标记
			CKTP_XZBJ=new String[CKTP_URL.length];
			CKTP_CZBJ=new String[CKTP_URL.length];

			// "0" means not downloaded (XZBJ) and not stored (CZBJ); HttpDoIms_Thread and the
			// cache-hit branch below set them to "1".
			for (i=0; i<CKTP_URL.length; i++)
			{
				CKTP_XZBJ[i]="0";
				CKTP_CZBJ[i]="0";
			}

			String wjm="";
			String basepath="/sdcard/slj/";
			
			Integer CKTP_2_PreviewShowNo=-1;
			Integer CKTP_2_NextShowNo=-1;
			
			// Neighbours are queued first so they download before the rest. With five entries and
			// a start of 2, entries 1 and 3 are queued here, then 0 and 4 by the loops below.
			if (CKTP_2_FirstShowNo>0)
			{
				//添加前一张图片编号到下载列表
				
				CKTP_2_PreviewShowNo=CKTP_2_FirstShowNo-1;
				
				tmUrlString = CKTP_URL[CKTP_2_PreviewShowNo];
				wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);	

				if (!MainActivity.fileIsExists(basepath+wjm))
				{
					Log.e("CKTP_2_Sub","添加前一张图片编号["+String.valueOf(CKTP_2_PreviewShowNo)+"]到下载列表，URL地址："+tmUrlString);		
					MainApplication.getMainActivity().Add_XM_HTXZYHTPWJ(tmUrlString);					
				}
			}
			
			// True only when an entry follows the start index, i.e. start < length-1.
			if ((CKTP_URL.length-1-CKTP_2_FirstShowNo)>0)
			{
				//添加后一张图片编号到下载列表
				
				CKTP_2_NextShowNo=CKTP_2_FirstShowNo+1;
				
				tmUrlString = CKTP_URL[CKTP_2_NextShowNo];
				wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);				
				
				if (!MainActivity.fileIsExists(basepath+wjm))
				{
					Log.e("CKTP_2_Sub","添加后一张图片编号["+String.valueOf(CKTP_2_NextShowNo)+"]到下载列表，URL地址："+tmUrlString);		
					MainApplication.getMainActivity().Add_XM_HTXZYHTPWJ(tmUrlString);					
				}
			}
			
			// True only when the start index is at least 2, so that entries before the previous
			// one exist. Unlike the neighbours, these entries also need a "." after the first
			// character of their file name.
			if (CKTP_2_PreviewShowNo>0)
			{
				//添加前面所有的图片编号到下载列表
				
				for (i=0; i<CKTP_2_PreviewShowNo.intValue(); i++)
				{
					tmUrlString = CKTP_URL[i];
					wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);	
					
					if ((wjm.indexOf(".")>0)&&(!MainActivity.fileIsExists(basepath+wjm)))
					{
						Log.e("CKTP_2_Sub","添加图片编号["+String.valueOf(i)+"]到下载列表，URL地址："+tmUrlString);	
						MainApplication.getMainActivity().Add_XM_HTXZYHTPWJ(tmUrlString);					
					}
				}
			}
			
			// Needs at least one entry after the next one. With length 5 and next 3, the loop runs
			// once for index 4; with next 4 it does not run.
			if ((CKTP_2_NextShowNo>0)&&(CKTP_2_NextShowNo<(CKTP_URL.length-1)))
			{
				//添加后面所有的图片编号到下载列表
				
				for (i=CKTP_2_NextShowNo+1; i<CKTP_URL.length; i++)
				{
					tmUrlString = CKTP_URL[i];
					wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);	
					
					if ((wjm.indexOf(".")>0)&&(!MainActivity.fileIsExists(basepath+wjm)))
					{
						Log.e("CKTP_2_Sub","添加图片编号["+String.valueOf(i)+"]到下载列表，URL地址："+tmUrlString);	
						MainApplication.getMainActivity().Add_XM_HTXZYHTPWJ(tmUrlString);					
					}
				}
			}
			
			// The prefetch steps overwrote tmUrlString, so the start URL is read again;
			// XM_XCDYXZTP below needs it.
			tmUrlString = CKTP_URL[CKTP_2_FirstShowNo];
			wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);
			
			//加载本地图片、输出到界面
			
			String filePath="";
			
			filePath="/sdcard/slj/";
			
			String fileName="";
			
			fileName=wjm;
			
			
			Log.e("CKTP_2_Sub","需加载本地图片路径："+filePath+fileName);
			// The choice rests only on the bare file name being present in /sdcard/slj/, whatever
			// host the URL points to.
			if (MainActivity.fileIsExists(filePath+fileName))
			{
				Log.e("CKTP_2_Sub","第["+String.valueOf(CKTP_2_FirstShowNo)+"]张图片已经存在");
				
				if ((tpurllb.length()>0)&&((tpurllb!=null)))
				{
					//直接显示图片
					
					CKTP_XZBJ[CKTP_2_FirstShowNo]="1";
					// Both flags are set before the message is posted, so the viewer sees the
					// start image as downloaded and stored.
					CKTP_CZBJ[CKTP_2_FirstShowNo]="1";
					
					Message sendMess = MainActivity.handler.obtainMessage();
					sendMess.what = 56;
					sendMess.obj=tpurllb;
					MainActivity.handler.sendMessage(sendMess);
				}
			}
			else
			{
				Log.e("CKTP_2_Sub","第["+String.valueOf(CKTP_2_FirstShowNo)+"]张图片不存在，需要下载");
				
				//打开等待
				MainActivity.CKTP_LoadingDialog=LoadingDialogUtils.createLoadingDialog(MainApplication.getMainActivity(), "下载中...");	

				// "0" makes HttpDoIms_Thread report back through HttpDoIms_Thread_Hanlder, which
				// closes the loading dialog just opened and then posts message 56.
				XM_XCDYXZTP(tmUrlString,"0",tpurllb);		
				
				Log.e("CKTP_2_Sub","传入图片不存在，进入下载流程");					
			}
			
		} 
		catch (Exception e1) 
		{
			Log.e("CKTP_2_Sub", "CKTP_Sub 异常："+e1.getMessage());
		}
		Log.e("CKTP_2_Sub","结束");
	}
	
	
	//查看图片处理--列表模式
	public void CKTP_1_Sub(String tpurllb,String ShowNo)
	{
		Log.e("CKTP_1_Sub","开始");
		
		try 
		{
			if (tpurllb==null)
			{
				return;
			}
			
			
			if (tpurllb.length()<=0)
			{
				return;
			}
			
			// Same list handling as CKTP_2_Sub, but no other entries are queued for download; only
			// the start image is checked.
			CKTP_URL = tpurllb.split("\\|\\|\\|");
			
			if (CKTP_URL.length<=0)
			{
				return;
			}
			
			
			CKTP_1_FirstShowNo=0;
			if (ShowNo.equals(""))
			{
				CKTP_1_FirstShowNo=0;
			}
			
			try
			{
				CKTP_1_FirstShowNo=Integer.parseInt(ShowNo);
			}
			catch (Exception e1)
			{
				
			}
			
			// Indexes past the end fall back to 0; non-numeric or empty ShowNo leaves 0 through
			// the ignored parse error.
			if (CKTP_1_FirstShowNo>=CKTP_URL.length)
			{
				CKTP_1_FirstShowNo=0;
			}
			
			CKTP_Pub_FirstShowNo=CKTP_1_FirstShowNo;
			
			Log.e("CKTP_1_Sub","处理后CKTP_1_FirstShowNo["+String.valueOf(CKTP_1_FirstShowNo)+"]");

			String tmUrlString="";
			
			tmUrlString = CKTP_URL[CKTP_1_FirstShowNo];

			//如果图片地址不含有"/"，则图片地址错误则返回				
			if (tmUrlString.indexOf("/")<=0)
			{
				return;
			}

			int i=0;		
			
			
			//分别对应轮播图片URL地址、下载状态标记、存储状态标记
			CKTP_XZBJ=new String[CKTP_URL.length];
			CKTP_CZBJ=new String[CKTP_URL.length];

			for (i=0; i<CKTP_URL.length; i++)
			{
				CKTP_XZBJ[i]="0";
				CKTP_CZBJ[i]="0";
			}

			
			// Read again although unchanged since the check above; the file name is the part after
			// the last "/".
			tmUrlString = CKTP_URL[CKTP_1_FirstShowNo];
			String wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);
			
			//加载本地图片、输出到界面
			
			String filePath="";
			
			filePath="/sdcard/slj/";
			
			String fileName="";
			
			fileName=wjm;
			
			
			Log.e("CKTP_1_Sub","加载本地图片路径："+filePath+fileName);
			// Cached: the flags are marked and message 56 is posted at once. Missing: the dialog
			// opens and the download reports later.
			if (MainActivity.fileIsExists(filePath+fileName))
			{
				Log.e("CKTP_1_Sub","第["+String.valueOf(CKTP_1_FirstShowNo)+"]张图片已经存在");
				
				if ((tpurllb.length()>0)&&((tpurllb!=null)))
				{
					//直接显示图片
					
					CKTP_XZBJ[CKTP_1_FirstShowNo]="1";
					CKTP_CZBJ[CKTP_1_FirstShowNo]="1";
					
					Message sendMess = MainActivity.handler.obtainMessage();
					sendMess.what = 56;
					sendMess.obj=tpurllb;
					MainActivity.handler.sendMessage(sendMess);
				}
			}
			else
			{
				Log.e("CKTP_1_Sub","第["+String.valueOf(CKTP_1_FirstShowNo)+"]张图片不存在，需要下载");
				
				//打开等待
				MainActivity.CKTP_LoadingDialog=LoadingDialogUtils.createLoadingDialog(MainApplication.getMainActivity(), "下载中...");	

				XM_XCDYXZTP(tmUrlString,"0",tpurllb);		
				
				Log.e("CKTP_1_Sub","传入图片不存在，进入下载流程");					
			}
			
		} 
		catch (Exception e1) 
		{
			Log.e("CKTP_1_Sub", "CKTP_Sub 异常："+e1.getMessage());
		}
		Log.e("CKTP_1_Sub","结束");
	}
	
	
	//查看图片处理--幻灯片模式
	public void CKTP_Sub(String tpurllb)
	{
		Log.e("CKTP_Sub","开始");
		
		try 
		{
			if (tpurllb==null)
			{
				return;
			}
			
			
			if (tpurllb.length()<=0)
			{
				return;
			}
			
			// Slideshow variant: ShowNo is not taken, and the first entry is always the one
			// checked and shown.
			CKTP_URL = tpurllb.split("\\|\\|\\|");
			
			if (CKTP_URL.length<=0)
			{
				return;
			}
			// Resetting the shared index keeps the handler's log consistent with the slideshow
			// starting at entry 0.
			CKTP_Pub_FirstShowNo=0;

			String tmUrlString="";
			
			tmUrlString = CKTP_URL[0];

			//如果图片地址不含有"/"，则图片地址错误则返回				
			if (tmUrlString.indexOf("/")<=0)
			{
				return;
			}

			int i=0;		
			
			
			//分别对应轮播图片URL地址、下载状态标记、存储状态标记
			CKTP_XZBJ=new String[CKTP_URL.length];
			CKTP_CZBJ=new String[CKTP_URL.length];

			for (i=0; i<CKTP_URL.length; i++)
			{
				CKTP_XZBJ[i]="0";
				CKTP_CZBJ[i]="0";
			}

			
			// Only entry 0 is checked on disk or fetched here; other entries keep their flags at
			// "0".
			tmUrlString = CKTP_URL[0];
			String wjm=tmUrlString.substring(tmUrlString.lastIndexOf("/")+1);
			
			//加载本地第一张图片、输出到界面
			
			String filePath="";
			
			filePath="/sdcard/slj/";
			
			String fileName="";
			
			fileName=wjm;
			
			
			Log.e("CKTP_Sub","加载本地图片路径："+filePath+fileName);
			// Same two outcomes as the list modes, applied to index 0.
			if (MainActivity.fileIsExists(filePath+fileName))
			{
				Log.e("CKTP_Sub","第一张图片已经存在");
				
				if ((tpurllb.length()>0)&&((tpurllb!=null)))
				{
					//直接显示第一张图片
					
					CKTP_XZBJ[0]="1";
					CKTP_CZBJ[0]="1";
					
					Message sendMess = MainActivity.handler.obtainMessage();
					sendMess.what = 56;
					sendMess.obj=tpurllb;
					MainActivity.handler.sendMessage(sendMess);
				}
			}
			else
			{
				Log.e("CKTP_Sub","第一张图片不存在，需要下载");
				
				//打开等待
				MainActivity.CKTP_LoadingDialog=LoadingDialogUtils.createLoadingDialog(MainApplication.getMainActivity(), "下载中...");	

				XM_XCDYXZTP(tmUrlString,"0",tpurllb);		
				
				Log.e("CKTP","传入图片不存在，进入下载流程");					
			}
			
		} 
		catch (Exception e1) 
		{
			Log.e("CKTP_Sub", "CKTP_Sub 异常："+e1.getMessage());
		}
		Log.e("CKTP_Sub","结束");
	}

	//************************************************************************************************
	//下载图片
	//xztpUrl--下载图片地址，dyylckbj--查看图片时为0，tpurllb--轮播图片地址列表
	public void XM_XCDYXZTP(String xztpUrl,String dyylckbj,String tpurllb)
	{
		// Any exception, such as a null xztpUrl, is swallowed, and no thread or message follows; a
		// loading dialog opened by the caller then stays open.
		try 
		{
			String filePath="";

			filePath="/sdcard/slj/";
			
			String fileName="";
			
			fileName=xztpUrl.substring(xztpUrl.lastIndexOf("/")+1);
			
			File myCaptureFile = new File(filePath+fileName);
			// Deleting the old copy first means a failed download leaves no file, so the next
			// CKTP_* call finds it missing and tries again.
			if (myCaptureFile.exists() && myCaptureFile.isFile())
			{
				myCaptureFile.delete();
			}			
			

			Log.e("XM_XCDYXZTP","生成下载线程：HttpDoIms_Thread");
								
	        Thread Pth=null;
			
	        // dyylckbj becomes the thread's params, which decide whether it reports to
	        // HttpDoIms_Thread_Hanlder.
	        Pth=new Thread(new HttpDoIms_Thread("GET", xztpUrl, dyylckbj, MainActivity.handler, 24,tpurllb));  
	        Pth.start();

		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * Returns null for a non-200 reply, a malformed URL or an I/O error; BitmapFactory also yields
	 * null when the bytes are not an image.
	 */
	public static Bitmap getImage(String path) throws Exception 
	{  
		Log.e("getImage","开始");
		
        URL url = null;  
        InputStream inStream = null;  
        try 
        {
	        url = new URL(path);  
	        HttpURLConnection conn= (HttpURLConnection) url.openConnection(); 
	        // Only the connect phase is limited, to 5000 ms; reading the body uses the
	        // connection's default timeout.
	        conn.setConnectTimeout(5 * 1000);  //超时
	        conn.setRequestMethod("GET");  
	        // The return inside this branch skips the closing log line; that log only marks the
	        // null outcomes.
	        if (conn.getResponseCode() == HttpStatus.SC_OK) 
	        {  
	               inStream = conn.getInputStream();  
	               return  BitmapFactory.decodeStream(inStream);  
	        }
        }
        catch (MalformedURLException e1)
        {
        	Log.e("getImage", "步骤：4  MalformedURLException 异常："+e1.getMessage());
 		   e1.printStackTrace();
        }
        catch (IOException e1)
        {
        	Log.e("getImage", "步骤：5  IOException 异常："+e1.getMessage());
 		   e1.printStackTrace();
        }
        Log.e("getImage","结束");
        // Reached for non-200 codes and for the two caught exception types; other exceptions
        // propagate to the caller.
        return null;  
	}  

	/** 
	* 保存文件 
	* @param bm 
	* @param fileName 
	* @throws IOException 
	*/  
	public static boolean saveFile(Bitmap bm, String fileName) throws IOException 
	{ 
		// Any existing file with this name in /sdcard/slj/ is overwritten.
		Log.e("saveFile","开始");
		String filePath="";

		filePath="/sdcard/slj/";
		
		File dirFile = new File(filePath);  //目录转化成文件夹
		// mkdir creates only the last folder level, so it relies on /sdcard already existing.
		if(!dirFile.exists()){              //如果不存在，那就建立这个文件夹
		    dirFile.mkdir();
		}
		try 
		{
			File myCaptureFile = new File(filePath+fileName); //将要保存图片的路径
			BufferedOutputStream bos;
	        bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	        // The bytes are always JPEG at quality 100, whatever the extension: zxxt.png is
	        // written as JPEG data.
	        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	        bos.flush();
	        bos.close();
			// The 200 ms pause runs after the stream is closed and before the existence check;
			// only an interruption of it is caught here, while IOException from opening the file
			// goes to the caller.
			Thread.sleep(200);	        
		} 
		catch (InterruptedException e1) 
		{
			Log.e("saveFile", "异常："+e1.getMessage());
			e1.printStackTrace();
		}  	

		// The result is whether the file now exists, not whether compress reported success.
		return MainActivity.fileIsExists(filePath+fileName);  
	}

	//文件删除
	public static boolean deleteSDFile(String fileName) 
	{
		// fileName is relative to /sdcard/slj/, e.g. "a_1.png".
		Log.e("deleteSDFile","开始");
		String filePath="";

		filePath="/sdcard/slj/";
		
		File file = new File(filePath+fileName);
		boolean res=false;
		// Missing paths and directories return false without an attempt; otherwise the result of
		// File.delete is returned.
		if (file == null || !file.exists() || file.isDirectory())
			return res;
		try 
		{
			res= file.delete();
		} catch (Exception e) {
		}
		Log.e("deleteSDFile","结束");
		return res;
	}    
	//************************************************************************************************
	
	
	//下载图片 HttpDoIms_Thread
	public class HttpDoIms_Thread implements Runnable  
	{  
	   /**
	    * Configuration copied from XM_XCDYXZTP; params "0" is what enables the completion message.
	    */
	   private String op;  
	   private String url;  
	   private String params;  
	   private Handler h;  
	   private int MesWhat;
	   private String tpurllb;
	   
	   public HttpDoIms_Thread(String op,String url,String params,Handler h,int MesWhat,String tpurllb)  
	   {  
	       this.op = op;  
	       this.url = url;  
	       this.params = params;  
	       this.h = h;  
	       this.MesWhat = MesWhat;  
	       this.tpurllb = tpurllb;  
	   }  
	   
	   /**
	    * Runs on a worker thread; it writes the shared flag arrays and reports to
	    * HttpDoIms_Thread_Hanlder.
	    */
	   @Override  
	   public void run() 
	   { 

		   //循环查找传入图片地址所在的下标
		   int tmindex=-1;
		   
		   // Exact string match, taking the first hit; duplicate URLs therefore mark the earliest
		   // matching index.
		   for (int i=0; i<CKTP_URL.length; i++)
		   {
			   if (CKTP_URL[i].equals(url))
			   {
				   tmindex=i;
				   break;
			   }
		   }
	   
		   // The reporting finally block lives in the else branch, so an unknown URL only closes
		   // the dialog and message 56 is not posted.
		   if (tmindex<0)
		   {
			   LoadingDialogUtils.closeDialog(MainActivity.CKTP_LoadingDialog);
			   Log.e("HttpDoIms_Thread", "传入下载图片URL地址不存在");
		   }
		   else
		   {
			   Message m = HttpDoIms_Thread_Hanlder.obtainMessage();  
			   m.what=0;	   
			   try 
			   {
				   Log.e("HttpDoIms_Thread", "开始下载");
				   
				   Bitmap bitmap=getImage(url); //每个下载线程用自己的图片，不用共享的静态字段
				   Log.e("HttpDoIms_Thread", "下载完成");
				   // The download flag is set once getImage returns, even when it returned null;
				   // only the stored flag depends on a successful save.
				   CKTP_XZBJ[tmindex]="1";
				   if (bitmap==null)
				   {
					   Log.e("HttpDoIms_Thread", "下载出错 mBitmap为空");
					   if (params.equals("1"))
					   {	
						
					   }
					   LoadingDialogUtils.closeDialog(MainActivity.CKTP_LoadingDialog);
				   }
				   else
				   {
					   try 
					   {
						   Log.e("HttpDoIms_Thread", "开始保存");
						   String fileName="";

						   fileName=url.substring(url.lastIndexOf("/")+1);

						   // A null-free bitmap is saved under the URL's last path segment, the
						   // same name the CKTP_* methods look for.
						   boolean tmres=saveFile(bitmap, fileName);
						   if (tmres==true)
						   {
							  CKTP_CZBJ[tmindex]="1";
					    	  Log.e("HttpDoIms_Thread", "图片保存成功！");
					    	  
							  //删除原先生成的“_1.png”临时图片
							  String wjm=fileName;
							  String wjm_Pro="";
							  // "a.jpg" gives "a_1.png". A name without "." makes substring throw;
							  // the outer catch then closes the dialog, and the finally still
							  // reports.
							  wjm_Pro=wjm.substring(0,wjm.lastIndexOf("."))+"_1"+".png";
							  String fileDelName="/sdcard/slj/"+wjm_Pro;

							  Log.e("HttpDoIms_Thread", "删除原先的临时文件路径："+fileDelName);
							  if (MainActivity.fileIsExists(fileDelName))							  
							  {								
								  deleteSDFile(wjm_Pro);
							  }
						   }
						   else
						   {
							   LoadingDialogUtils.closeDialog(MainActivity.CKTP_LoadingDialog);
						   }
						   Log.e("HttpDoIms_Thread", "图片保存操作结束！");
					   } 
					   catch (IOException e2) 
					   {
						   LoadingDialogUtils.closeDialog(MainActivity.CKTP_LoadingDialog);
					       Log.e("HttpDoIms_Thread", "图片保存失败！");
					       if (params.equals("1"))
					       {
					       	
					       }
					   	   e2.printStackTrace();
					   }
				   }
			   }
			   catch (Exception e)
			   {
				   LoadingDialogUtils.closeDialog(MainActivity.CKTP_LoadingDialog);
				   Log.e("HttpDoIms_Thread", "无法链接网络！");
				   e.printStackTrace();  
			   }  
			   finally  
			   {  
				   // Runs after success and after every caught failure; on success it is the only
				   // path that leads to closing the dialog, through the handler.
				   if(params.equals("0"))
				   {
					   m.what=1;  
					   m.obj=tpurllb;
					   HttpDoIms_Thread_Hanlder.sendMessage(m);
				   }
			   }  
	       }   
	   }  
	}  	

	//开机加载图片
	public class DownLoadFlashPic_Thread implements Runnable  
	{  
	   /**
	    * Same configuration fields as HttpDoIms_Thread; the result is always saved as zxxt.png.
	    */
	   private String op;  
	   private String url;  
	   private String params;  
	   private Handler h;  
	   private int MesWhat;
	   private String tpurllb;
	   
	   public DownLoadFlashPic_Thread(String op,String url,String params,Handler h,int MesWhat,String tpurllb)  
	   {  
		   Log.e("DownLoadFlashPic_Thread", "步骤：   1");
	       this.op = op;  
	       this.url = url;  
	       this.params = params;  
	       this.h = h;  
	       this.MesWhat = MesWhat;  
	       this.tpurllb = tpurllb;  
	   }  
	   
	   /**
	    * Unlike HttpDoIms_Thread, this never touches CKTP_URL or the loading dialog, so it can run
	    * with no list set.
	    */
	   @Override  
	   public void run() 
	   { 
		   Log.e("DownLoadFlashPic_Thread", "步骤：   2");
	   
		   Message m = DownLoadFlashPic_Thread_Hanlder.obtainMessage();  
		   m.what=0;	   
		   try 
		   {
			   Log.e("DownLoadFlashPic_Thread", "步骤：   3");
			   Log.e("DownLoadFlashPic_Thread", "开始下载");
			   
			   // The result goes into the shared static field, so a later call replaces it.
			   DownLoadFlashPic_mBitmap=getImage(url);
			   Log.e("DownLoadFlashPic_Thread", "下载完成");
			   if (DownLoadFlashPic_mBitmap==null)
			   {
				   Log.e("DownLoadFlashPic_Thread", "下载出错 mBitmap为空");
			   }
			   else
			   {
				   try 
				   {
					   Log.e("DownLoadFlashPic_Thread", "开始保存");
					   String fileName="";
					   // A fixed name, so each successful run overwrites the previous zxxt.png.
					   fileName="zxxt.png";
					   saveFile(DownLoadFlashPic_mBitmap, fileName);
					   Log.e("DownLoadFlashPic_Thread", "图片保存成功！");
				   } 
				   catch (IOException e2) 
				   {
				       Log.e("DownLoadFlashPic_Thread", "图片保存失败！");
				   	   e2.printStackTrace();
				   }
			   }
		   }
		   catch (Exception e)
		   {
			   Log.e("DownLoadFlashPic_Thread", "无法链接网络！");
			   e.printStackTrace();  
		   }   
		   finally  
		   {  
			   // Only params "0" sends the message; the value "1" from DownLoadFlashPic_Sub sends
			   // nothing.
			   if(params.equals("0"))
			   {
				   m.what=1;  
				   m.obj=tpurllb;
				   DownLoadFlashPic_Thread_Hanlder.sendMessage(m);
			   }
		   }  
		}  
	}  
	
	//微信支付
	public void WeiXinPay_Sub(String funNaString,String GetPayPrepareIDUrl,String Body,String Subject,String TotalAmount,String OutTradeNo,String ExPar_1,String ExPar_2,String ExPar_3)
	{
		// funNaString and the ExPar values are only logged; the request carries Body, Subject,
		// TotalAmount and OutTradeNo.
		try
		{
			Log.e("WeiXinPay_Sub","开始");
			Log.e("WeiXinPay_Sub","参数       funNaString："+funNaString+" GetPayPrepareIDUrl:"+GetPayPrepareIDUrl+"  Body:"+Body+" Subject:"+Subject+" TotalAmount:"+TotalAmount+" OutTradeNo:"+OutTradeNo+" ExPar_1:"+ExPar_1+" ExPar_2:"+ExPar_2+" ExPar_3:"+ExPar_3);
			

  			// The parameters go into the query string URL-encoded as UTF-8. The server reply
  			// must be a JSON body.
  			String url = GetPayPrepareIDUrl+"?Body="+URLEncoder.encode(Body, "UTF-8")+"&Subject="+URLEncoder.encode(Subject, "UTF-8")+"&TotalAmount="+URLEncoder.encode(TotalAmount, "UTF-8")+"&OutTradeNo="+URLEncoder.encode(OutTradeNo, "UTF-8");

  			Log.e("WeiXinPay_Sub","url:"+url);

  			// A Toast needs a Looper thread, so this method is expected to be called on the UI
  			// thread.
  			Toast.makeText(MainApplication.getMainActivity(), "获取订单中...", Toast.LENGTH_SHORT).show();
  			
  			// Returns at once; the reply arrives later through
  			// WeiXinPay_GetWXPayPrepareID_Hanlder.
  			WeiXinPay_GetWXPayPrepareID(url);
		}
		catch (Exception e1)
		{
			Log.e("WeiXinPay_Sub", "异常1111111111111111111："+e1.getMessage());
		}
		Log.e("WeiXinPay_Sub","结束");
	}
	
	//微信支付
 	public Handler WeiXinPay_GetWXPayPrepareID_Hanlder = new Handler() 
    {
		// Runs on the Looper this handler was bound to; WeiXinPay_SendPayParam shows Toasts, so
		// that Looper should be the main one.
		@Override  
	    public void handleMessage(Message msg) 
	    {
	        super.handleMessage(msg);
    		Log.e("WeiXinPay_GetWXPayPrepareID_Hanlder","handleMessage处理");
    		switch (msg.what) 
    		{
        		case 0:
        			Log.e("WeiXinPay_GetWXPayPrepareID_Hanlder","msg.what = 1 的处理");
        			// obj holds the raw UTF-8 reply body from the order server.
        			String response = (String)msg.obj;	               
        			WeiXinPay_SendPayParam(response);
                    break;
        		default:
        			break;
        	}
   	    }
	};	
    
	//微信支付
    private void WeiXinPay_GetWXPayPrepareID(final String PayPrepareIDUrl)
	{
	    // The blocking HTTP request runs on a new thread so the caller's thread is not held.
	    new Thread(new Runnable()
	    {  
	        @Override
	        public void run() 
	        {
	        	Message m = WeiXinPay_GetWXPayPrepareID_Hanlder.obtainMessage();  
	        	m.what=0;	
	        	
	            // A new client is made for each request.
	            HttpClient httpCient = new DefaultHttpClient();
	            HttpGet httpGet = new HttpGet(PayPrepareIDUrl);
	            try
	            {
	                HttpResponse httpResponse = httpCient.execute(httpGet);
	                // Only a 200 reply reaches the handler; other codes and exceptions are just
	                // logged, and no further message or Toast follows.
	                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	                {
	                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
	                    Log.e("WeiXinPay_GetWXPayPrepareID", "response："+response);
	                    Message message = new Message();
	                	message.what=0;
	                	message.obj=response;
	                	WeiXinPay_GetWXPayPrepareID_Hanlder.sendMessage(message);	                    
	                }
	            } 
	            catch (Exception e1)
	            {
	            	Log.e("WeiXinPay_GetWXPayPrepareID", "异常："+e1.getMessage());
	                e1.printStackTrace();
	            }
	        }
	    }).start();
	}
    
	//微信支付
    private void WeiXinPay_SendPayParam(String response)
    {
        // Runs on the handler's thread; a body that is not JSON throws in the constructor and
        // lands in the catch below.
        JSONObject json = null;
		try
		{
			Log.e("WeiXinPay_SendPayParam", response);
			json = new JSONObject(response);
			// A reply without "retcode" is treated as payment parameters. Any other reply is shown
			// using its "retmsg". A missing field throws; the error is logged and shown.
			if(null != json && !json.has("retcode") )
			{  
				PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();  
				
				// Each reply key maps to one PayReq field: "appid", "partnerid", "prepayid",
				// "noncestr", "timestamp", "package" and "sign".
				req.appId           = json.getString("appid");
		        req.partnerId       = json.getString("partnerid");
		        req.prepayId        = json.getString("prepayid");
		        req.nonceStr        = json.getString("noncestr");
		        req.timeStamp       = json.getString("timestamp");
		        req.packageValue    = json.getString("package");
		        req.sign            = json.getString("sign");
		        req.extData         = "app data"; 

				Toast.makeText(MainApplication.getMainActivity(), "正常调起支付", Toast.LENGTH_SHORT).show();

				// The API object is built with the app ID from MainApplication, then the request
				// goes to WeChat.
				IWXAPI api = WXAPIFactory.createWXAPI(MainApplication.getMainActivity(), MainApplication.getAPP_ID_WeiXinLogin());
				api.sendReq(req);

			}  
			else
			{  
				Log.e("WeiXinPay_SendPayParam", "返回错误"+json.getString("retmsg"));
				Toast.makeText(MainApplication.getMainActivity(), "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
			}  
		}
		catch(Exception e)
		{  
			Log.e("WeiXinPay_SendPayParam", "异常："+e.getMessage());  
			Toast.makeText(MainApplication.getMainActivity(), "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
		}  
    }
    
    //支付宝支付
 	public void AliPay_Sub(String funNaString,String GetPayPrepareIDUrl,String Body,String Subject,String TotalAmount,String OutTradeNo,String ExPar_1,String ExPar_2,String ExPar_3)
 	{
 		// Mirrors WeiXinPay_Sub; the same four parameters are URL-encoded as UTF-8 into the query
 		// string.
 		try
 		{
 			Log.e("AliPay_Sub","开始");
 			Log.e("AliPay_Sub","参数       funNaString："+funNaString+" GetPayPrepareIDUrl:"+GetPayPrepareIDUrl+"  Body:"+Body+" Subject:"+Subject+" TotalAmount:"+TotalAmount+" OutTradeNo:"+OutTradeNo+" ExPar_1:"+ExPar_1+" ExPar_2:"+ExPar_2+" ExPar_3:"+ExPar_3);
 			

   			String url = GetPayPrepareIDUrl+"?Body="+URLEncoder.encode(Body, "UTF-8")+"&Subject="+URLEncoder.encode(Subject, "UTF-8")+"&TotalAmount="+URLEncoder.encode(TotalAmount, "UTF-8")+"&OutTradeNo="+URLEncoder.encode(OutTradeNo, "UTF-8");

   			Log.e("AliPay_Sub","url:"+url);

   			Toast.makeText(MainApplication.getMainActivity(), "获取订单中...", Toast.LENGTH_SHORT).show();
   			
   			// Returns at once; the order string comes back through AliPay_GetOrderInfo_Hanlder
   			// case 0.
   			AliPay_GetOrderInfo(url);
 		}
 		catch (Exception e1)
 		{
 			Log.e("AliPay_Sub", "异常1111111111111111111："+e1.getMessage());
 		}
 		Log.e("AliPay_Sub","结束");
 	}
 	
    //支付宝支付
  	public Handler AliPay_GetOrderInfo_Hanlder = new Handler() 
     {
 		// Handles two stages: case 0 holds the server's order string, and case 1 holds the result
 		// map from PayTask.
 		@Override  
 	    public void handleMessage(Message msg) 
 	    {
 	        super.handleMessage(msg);
     		Log.e("AliPay_GetOrderInfo_Hanlder","handleMessage处理");
     		switch (msg.what) 
     		{
         		case 0:
         			Log.e("AliPay_GetOrderInfo_Hanlder","msg.what = 0 的处理");
         			// The reply body is taken as the complete order string for the Alipay SDK.
         			String response = (String)msg.obj;	               
         			AliPay_SendPayParam(response);
                     break;
        		case 1:
        			Log.e("AliPay_GetOrderInfo_Hanlder","msg.what = 1的处理");
 				     // Only payRunnable sends what 1, and its obj is always the Map returned by
 				     // payV2, so this cast matches it.
 				     PayResult payResult = new PayResult((Map<String, String>) msg.obj);
 		                String resultInfo = payResult.getResult();
 		                String resultStatus = payResult.getResultStatus();
 		                // 判断resultStatus 为9000则代表支付成功
 		                Log.e("AliPay_GetOrderInfo_Hanlder","resultInfo:["+resultInfo+"]  resultStatus:["+resultStatus+"]");
 		                // Success reports "1","1" to the main activity; any other status,
 		                // including null, reports "0","0".
 		                if (TextUtils.equals(resultStatus, "9000")) 
 		                {
 		                	MainApplication.getMainActivity().ReturnAliPayRes("1","1");
 		                } 
 		                else 
 		                {
 		                	MainApplication.getMainActivity().ReturnAliPayRes("0","0");
 		                }
                     break;
        		default:
        			break;
        	}
    	    }
	};	
	
    //支付宝支付
 	private void AliPay_GetOrderInfo(final String PayPrepareIDUrl)
	{
	    // Same flow as WeiXinPay_GetWXPayPrepareID; only a 200 reply produces the what 0 message.
	    new Thread(new Runnable()
	    {  
	        @Override
	        public void run() 
	        {
	        	Message m = AliPay_GetOrderInfo_Hanlder.obtainMessage();  
	        	m.what=0;	
	        	
	            HttpClient httpCient = new DefaultHttpClient();
	            HttpGet httpGet = new HttpGet(PayPrepareIDUrl);
	            try
	            {
	                HttpResponse httpResponse = httpCient.execute(httpGet);
	                // Non-200 replies and exceptions end here with a log line and no callback to
	                // the main activity.
	                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	                {
	                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
	                    Log.e("AliPay_GetOrderInfo", "response："+response);
	                    Message message = new Message();
	                	message.what=0;
	                	message.obj=response;
	                	AliPay_GetOrderInfo_Hanlder.sendMessage(message);	                    
	                }
	            } 
	            catch (Exception e1)
	            {
	            	Log.e("AliPay_GetOrderInfo", "异常："+e1.getMessage());
	                e1.printStackTrace();
	            }
	        }
	    }).start();
	}    	
 	
    //支付宝支付
 	private void AliPay_SendPayParam(String response)
    {
		try
		{
			Log.e("get server pay params",response);
			// The body is passed unchanged to payV2, so the server must return a ready, signed
			// order string.
			final String orderInfo = response;
			   Runnable payRunnable = new Runnable() 
			   {
				   @Override 
				   public void run() 
				   {
					   PayTask alipay = new PayTask(MainApplication.getMainActivity());
				       // payV2 returns only once the payment flow ends, which is why it runs on
				       // its own thread.
				       Map<String, String> result = alipay.payV2(orderInfo, true);
				       Log.e("msp", result.toString());
			
				       Message msg = new Message();
				       msg.what = 1;
				       msg.obj = result;
				       // Posts the result map back as what 1, where resultStatus decides what
				       // ReturnAliPayRes receives.
				       AliPay_GetOrderInfo_Hanlder.sendMessage(msg);
				   }
				   
			   };
			
			   Thread payThread = new Thread(payRunnable);
			   payThread.start();
			}
		catch(Exception e)
		{  
		}
    }	
 	
 
  
    //******************************************************************************************************************************
    
    
    /** 
     * 根据URL得到输入流 
     * 
     * @param path 
     * @return 
     * @throws Exception 
     */  
    public static InputStream getImageStream(String path) throws Exception 
    {  
        // Like getImage, but it returns the raw stream and lets every exception propagate.
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        conn.setConnectTimeout(5 * 1000);  
        conn.setRequestMethod("GET");  
        // The stream belongs to the caller, who must close it; a non-200 code returns null.
        if (conn.getResponseCode() == HttpStatus.SC_OK) 
        {  
               return conn.getInputStream();  
        }  
        return null;  
    }  
  
    /** 
     * 从输入流中获取数据 
     * 
     * @param inStream 
     * @return 
     * @throws Exception 
     */  
    public static byte[] readStream(InputStream inStream) throws Exception 
    {
        // Collects the whole stream in memory, reading at most 1024 bytes per read; a 2500-byte
        // stream could arrive as 1024, 1024 and 452.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while ((len = inStream.read(buffer)) != -1) 
        {  
               outStream.write(buffer, 0, len);  
        }  
        // Both streams are closed only after a full read; an exception from read leaves inStream
        // open.
        outStream.close();  
        inStream.close();  
        return outStream.toByteArray();  
    }    
    
    
    
}
