/*
 * Scans the media store's external videos on a background thread, keeps each one outside any
 * folder named slj as a "path%size" entry, and shows them in a grid through MyAdapter_SY_SP for
 * picking. onCreate binds the views, shows a progress dialog and starts the scan. When the thread
 * finishes it posts to mHandler_SY_SP, which dismisses the dialog and calls data2View to set the
 * adapter and the count. The confirm button copies the picks from the static
 * MyAdapter_SY_SP.mSelectedVideo into a RESULT_OK intent, clears that list and finishes. The ckm
 * and BasUrl extras are read and only logged.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SY_SP_Main extends Activity implements ListImageDirPopupWindow.OnImageDirSelected{
	private ProgressDialog mProgressDialog;
	private GridView mGirdView;
	public Button but_qx_fs = null;
	private HashSet<String> mDirPaths = new HashSet<String>();  
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();  
	private RelativeLayout mBottomLy;
	private TextView mChooseDir;
	private TextView mImageCount;  
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	private int mScreenHeight;
	private List<String> mAll_SP = new ArrayList<String>();
	/**
	 * Static, so other classes can reach it. Each successful scan replaces it with a new adapter;
	 * when no video is found it keeps its previous value.
	 */
	public static MyAdapter_SY_SP mAdapter;  
	private String Ckm_In;//客户码
	private String BasUrl_In;//文件web接口地址
	
	/**
	 * Bumped once for each entry added to mAll_SP on the scan thread, so it always equals that
	 * list's size. data2View reads it on the main thread after the scan message arrives.
	 */
	int totalCount = 0;
	/**
	 * Runs on the main thread once the scan thread finishes. The message code is not checked. The
	 * dialog it dismisses is always created before that thread starts, so it is set by the time
	 * this runs; a screen destroyed meanwhile (rotated or finished) has lost its window and views.
	 */
	private Handler mHandler_SY_SP = new Handler()  
	    {  
	        @Override  
	        public void handleMessage(Message msg)  
	        {  
	        	if (isDestroyed())
	        	{
	        		return;
	        	}
	        	mProgressDialog.dismiss();
	        	Log.e("handleMessage", " data2View " );
				data2View();
				Log.e("handleMessage", " data2View   结束" );
				Log.e("handleMessage", " initListDirPopupWindw   结束" );
	        }  
	    };
	    
	private void data2View()  
	{
    	// Zero also covers a store whose rows were all skipped, for example when every video sits
    	// in a folder named slj. The grid then gets no adapter.
    	if (totalCount == 0)
		{
			Toast.makeText(getApplicationContext(), "没有扫描到媒体文件",
			Toast.LENGTH_SHORT).show();
			return;
		}
		 // Runs only from the handler, and the main thread cannot deliver that message until
		 // onCreate returns. So but_qx_fs is already bound when it is handed to the adapter.
		 mAdapter = new MyAdapter_SY_SP(getApplicationContext(), mAll_SP,R.layout.activity_sy_sp_item, "",but_qx_fs);
	     mGirdView.setAdapter(mAdapter);  
	     mImageCount.setText(totalCount + "个");  
	} 
	
	@Override  
	protected void onCreate(Bundle savedInstanceState)  
	{  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_sy_sp_main);  
	    Log.e("SY_SP_Main", " onCreate");
	 
	    DisplayMetrics outMetrics = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
	    mScreenHeight = outMetrics.heightPixels;//屏幕高度
	    
	    Intent tmIntent = getIntent();
	    Ckm_In = tmIntent.getStringExtra("ckm");
	    BasUrl_In = tmIntent.getStringExtra("BasUrl");
	    Log.e("SY_SP_Main", " 传递参数ckm：" + Ckm_In +"   BasUrl:" + BasUrl_In);
	 
	// initView must come before getVideos, because data2View uses the grid and count views.
	initView();  
	getVideos();
	initEvent();
	ImageButton mImageButtonBack=(ImageButton)findViewById(R.id.FormTitle);
	mImageButtonBack.setOnClickListener( 
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			}
			);
	
	//处理（确定）按钮
	but_qx_fs = (Button)findViewById(R.id.but_qx_fs);
	but_qx_fs.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
            	Intent intent = new Intent(SY_SP_Main.this,MainActivity.class);
            	
            	// The result carries the count as a string in sl, plus one extra per pick keyed
            	// path0, path1 and so on. Two picks give sl="2", path0 and path1.
            	String sl = String.valueOf(MyAdapter_SY_SP.mSelectedVideo.size());
            	intent.putExtra("sl",sl);
            	
            	for(int i=0;i<MyAdapter_SY_SP.mSelectedVideo.size();i++){
            		intent.putExtra("path"+String.valueOf(i), MyAdapter_SY_SP.mSelectedVideo.get(i));
            		
            	}
            	setResult(RESULT_OK,intent);
            	// mSelectedVideo is static and outlives this activity. Clearing it only after the
            	// extras are copied keeps old picks out of the next session. Clearing it before
            	// the loop would send sl="0".
            	MyAdapter_SY_SP.mSelectedVideo.clear();
            	Log.e("SY_SP_Main but_qx_fs", " 销毁队列：mAdapter.mSelectedImage.clear()");
            	SY_SP_Main.this.finish();
            
         }
        });

	
	}

	private void getVideos()  
	{  
		// Without mounted storage no dialog is shown and no thread runs. The handler then never
		// fires and the grid stays empty.
		if (!Environment.getExternalStorageState().equals(  
		Environment.MEDIA_MOUNTED))  
		{  
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();  
			return;  
		}  

		// 显示进度条   
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");  

		new Thread(new Runnable()   
		{  
			@Override  
			public void run()  
			{  
			   // Rows come back sorted by title. The query passes no projection and no filter, so
			   // every column of every external video row is returned.
			   String ORDER_BY = MediaStore.Video.Media.TITLE;
			   ContentResolver mContentResolver = getContentResolver();   
			   
			   Cursor cx;
			   cx = mContentResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null,
					null,
					null,
					ORDER_BY); 
			   
			   while ( cx.moveToNext() ) 
			   {
				   int tm_id;  
				   String tm_title;  
				   String tm_album;
				   String tm_artist;
				   String tm_displayname; 
				   String tm_mimetype;
				   long tm_duration;
				   long tm_size;
				   String tm_path;
				   
				   tm_id = cx.getInt(cx.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				   
					tm_title = cx.getString(cx.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					tm_album = cx.getString(cx.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
					tm_artist = cx.getString(cx.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
					tm_displayname = cx.getString(cx.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
					tm_mimetype = cx.getString(cx.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
					tm_path=cx.getString(cx.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					
					//找到文件夹名称
					File parentFile = new File(tm_path).getParentFile();
					// A path with no parent folder, such as a bare file name, has no folder to
					// check, so the row is dropped.
					if (parentFile == null)  
					{  
						continue;  
					}  
					
					String dirPath = parentFile.getAbsolutePath();
					
					// Takes the last folder segment with its leading slash, so
					// /storage/emulated/0/SLJ gives "/SLJ". Any letter case of slj matches and the
					// video is left out.
					String tmSlj = dirPath.substring(dirPath.lastIndexOf("/")).toUpperCase();
					if (tmSlj.equalsIgnoreCase("/slj"))
					{
						continue;
					}
					
					tm_duration = cx.getInt(cx.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					tm_size = cx.getLong(cx.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					
					String item = tm_id + "{@@@}" + tm_title +  "{@@@}" + tm_album +  "{@@@}" + tm_artist + "{@@@}" + tm_path + "{@@@}"
						+ String.valueOf(tm_duration) + "{@@@}" + String.valueOf(tm_size) ;
					// The stored entry is only the path, a percent sign and the size in bytes, for
					// example "/sdcard/DCIM/a.mp4%1024". The longer joined string built above is
					// discarded.
					item = tm_path + "%" +  String.valueOf(tm_size);
					mAll_SP.add(item);
					
					Log.e("getImages","item：" + item);
					totalCount += 1;
					
			 	   } // while
			   
			   cx.close();
			   
			   // The thread adds nothing after this point. Because the message is sent last,
			   // data2View sees the finished list and count.
			   mDirPaths = null; 
			   // 通知Handler扫描完成  
			   mHandler_SY_SP.sendEmptyMessage(0x110);  
			}  
		}).start();  

	}  

	private void initView()  
	{  
	    mGirdView = (GridView) findViewById(R.id.id_gridView);  
	    mChooseDir = (TextView) findViewById(R.id.id_choose_dir);  
	    mImageCount = (TextView) findViewById(R.id.id_total_count);  
	
	    mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);  
	}  

	/**
	 * The listener has an empty body, so taps on the bottom bar are consumed and do nothing.
	 */
	private void initEvent()  
	{  
	    mBottomLy.setOnClickListener(new View.OnClickListener()  
	    {  
	        @Override  
	        public void onClick(View v)  
	        {  
	        }  
	    });  
	}  

	/** 
	 * 选择文件夹的回调 
	 */  
	public void selected(ImageFloder floder)  
	{  
	}  

}
