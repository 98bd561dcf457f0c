/*
 * Scans the media store's external images on a background thread, keeps the paths of JPEG and PNG
 * files outside any folder named slj, and shows them in a grid through MyAdapter for picking.
 * onCreate binds the views, shows a progress dialog and starts the scan. When the thread finishes
 * it posts to mHandler_SY_TP, which dismisses the dialog and calls data2View to set the adapter
 * and the count. The confirm button copies the picks from the static MyAdapter.mSelectedImage into
 * a RESULT_OK intent, clears that list and finishes. The ckm and BasUrl extras are read and only
 * logged.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

public class SY_TP_Main extends Activity implements ListImageDirPopupWindow.OnImageDirSelected{
	private ProgressDialog mProgressDialog;
	private GridView mGirdView;
	public Button but_qx_fs = null;
	private HashSet<String> mDirPaths = new HashSet<String>();  
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();  
	private RelativeLayout mBottomLy;
	private TextView mChooseDir;
	private TextView mImageCount;  
	private int mPicsSize;
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	private int mScreenHeight;
	private List<String> mAllImages = new ArrayList<String>();
	public static MyAdapter mAdapter; 
	
	private String Ckm_In;//客户码
	private String BasUrl_In;//文件web接口地址
	
	/**
	 * Bumped on the scan thread only when a path is added to mAllImages, so it always matches that
	 * list's size.
	 */
	int totalCount = 0;
	private Handler mHandler_SY_TP = new Handler()  
	    {  
	        @Override  
	        public void handleMessage(Message msg)  
	        {  
	        	// Runs on the main thread after the scan. The dialog is always shown before the
	        	// scan thread starts; a screen destroyed meanwhile (rotated or finished) has lost its
	        	// window and views.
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
    	// Also reached when the store holds images but none of them passed the folder and
    	// extension checks.
    	if (totalCount == 0)
		{
			Toast.makeText(getApplicationContext(), "没有扫描到图片",
			Toast.LENGTH_SHORT).show();
			return;
		}
		 // Built only from the handler, after onCreate has returned and bound but_qx_fs. Each scan
		 // replaces the static adapter.
		 mAdapter = new MyAdapter(getApplicationContext(), mAllImages,R.layout.activity_qxtp_grid_item, "",but_qx_fs);
	     mGirdView.setAdapter(mAdapter);  
	     mImageCount.setText(totalCount + "张");  
	} 
	
	@Override  
	protected void onCreate(Bundle savedInstanceState)  
	{  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_qxtp_main);  
	    Log.e("SY_TP_Main", " onCreate");
	 
	    DisplayMetrics outMetrics = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
	    mScreenHeight = outMetrics.heightPixels;//屏幕高度
	    
	    Intent tmIntent = getIntent();
	    Ckm_In = tmIntent.getStringExtra("ckm");
	    BasUrl_In = tmIntent.getStringExtra("BasUrl");
	    Log.e("SY_TP_Main", " 传递参数ckm：" + Ckm_In +"   BasUrl:" + BasUrl_In);
	 
	initView();  
	getImages();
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
            	Intent intent = new Intent(SY_TP_Main.this,MainActivity.class);
            	
            	// Uses the same layout as the video picker: sl holds the count as text, and path0
            	// to pathN-1 hold the picks. The shared list is cleared only after they are
            	// copied, so the extras carry the current picks.
            	String sl = String.valueOf(MyAdapter.mSelectedImage.size());
            	intent.putExtra("sl",sl);
            	
            	for(int i=0;i<MyAdapter.mSelectedImage.size();i++){
            		intent.putExtra("path"+String.valueOf(i), MyAdapter.mSelectedImage.get(i));
            		
            	}
            	setResult(RESULT_OK,intent);
            	MyAdapter.mSelectedImage.clear();
            	Log.e("SY_TP_Main but_qx_fs", " 销毁队列：mAdapter.mSelectedImage.clear()");
            	SY_TP_Main.this.finish();
            
         }
        });

	}

	/** 
	 * 利用ContentProvider扫描手机中的图片，扫描在子线程中完成 
	 */  
	private void getImages()  
	{  
		// Without mounted storage no dialog or thread starts, so the handler never runs and the
		// grid stays empty.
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
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
				ContentResolver mContentResolver = getContentResolver();  

				// 只查询jpeg和png的图片  
				Cursor mCursor = mContentResolver.query(mImageUri, null,  
				MediaStore.Images.Media.MIME_TYPE + "=? or "  
				+ MediaStore.Images.Media.MIME_TYPE + "=?",  
				new String[]  
				{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);  

				while (mCursor.moveToNext())
				{  
				    // 获取图片的路径  
				    String path = mCursor.getString(mCursor  
				    .getColumnIndex(MediaStore.Images.Media.DATA));  

					//找到文件夹名称
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)  
					{  
						continue;  
					}  
					
					String dirPath = parentFile.getAbsolutePath();
					// /storage/emulated/0/Slj gives "/Slj", which matches regardless of case, so
					// images in that folder are skipped.
					String lastDir = dirPath.substring(dirPath.lastIndexOf("/"));
					if (lastDir.toUpperCase().equalsIgnoreCase("/slj"))
					{
						//不能添加
						Log.e("Thread"," /slj 不能添加" );
						continue;
					}
					
				    // Adds a second check on the file name. A row with MIME image/png but a name
				    // ending in .webp is skipped. Only rows that pass are counted.
				    if ((path.toLowerCase().endsWith(".jpg")) ||   (path.toLowerCase().endsWith(".png")) ||  (path.toLowerCase().endsWith(".jpeg")))
				    { 
        				mAllImages.add(path);
        				totalCount += 1;
				    }
				   }
				   mCursor.close();  
				   // Nothing in this class adds to mDirPaths or mImageFloders, so both sizes
				   // logged here are zero. This log must run before the next line sets mDirPaths
				   // to null.
				   Log.e("getImages", "onCreate  getImages  mDirPaths.size():"+String.valueOf(mDirPaths.size())+"   mImageFloders.size():" +  String.valueOf(mImageFloders.size()));
				   mDirPaths = null;  
				   // 通知Handler扫描图片完成  
				   mHandler_SY_TP.sendEmptyMessage(0x110);  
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
	 * The listener has an empty body, so taps on the bottom bar are consumed without any effect.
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
