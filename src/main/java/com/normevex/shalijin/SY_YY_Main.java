/*
 * Lets the user pick audio files from the device's shared media store and returns the chosen paths
 * to the calling screen. onCreate binds the views, then getAudios shows a progress dialog and
 * queries audio rows on a worker thread. Each kept file is stored in mAll_YY as a path%size string
 * and counted in totalCount. When the query ends, the worker posts to mHandler_SY_YY, which runs
 * on the main thread, closes the dialog and calls data2View to build the grid adapter. The
 * selection lives in the static MyAdapter_SY_YY.mSelectedAudio, which the send button copies into
 * the result Intent and then empties.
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

public class SY_YY_Main extends Activity implements ListImageDirPopupWindow.OnImageDirSelected{
	private GridView mGirdView;
	/**
	 * Stays null until data2View runs with a nonzero totalCount; each later call replaces it.
	 */
	public static MyAdapter_SY_YY mAdapter;
	private HashSet<String> mDirPaths = new HashSet<String>();
	private int mScreenHeight;

	private ProgressDialog mProgressDialog;

	private ListImageDirPopupWindow mListImageDirPopupWindow; 
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/**
	 * Only the worker in getAudios adds to it, and data2View reads it only after the handler
	 * message arrives, so the main thread sees the whole list. Each entry is the path, a percent
	 * sign, then the size in bytes, e.g. /sdcard/Music/a.mp3%40960.
	 */
	private List<String> mAll_YY=new ArrayList<String>();
	private RelativeLayout mBottomLy;

	private TextView mChooseDir;
	private TextView mImageCount;

	public Button but_qx_fs;

	private String Ckm_In,BasUrl_In;

	/**
	 * Number of entries added to mAll_YY; when it is zero, data2View shows a toast instead of an
	 * adapter.
	 */
	int totalCount = 0; 

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. It closes the
	 * dialog first, then fills the grid; a screen destroyed meanwhile (rotated or finished) has
	 * lost its window and views, so nothing is done.
	 */
	private Handler mHandler_SY_YY = new Handler() {   
		public void handleMessage(Message msg) { 
			if (isDestroyed()) {
				return;
			}
			//当处理完了显示
			mProgressDialog.dismiss(); //关闭进度条显示 					

			Log.e("handleMessage"," data2View ");//下面绑定数据到gridView

			data2View();

			Log.e("handleMessage"," data2View   结束"); 
			Log.e("handleMessage"," initListDirPopupWindw   结束");
		}  
	};  

	private void data2View(){
		if (totalCount == 0)
		{
			Toast.makeText(getApplicationContext(),"没有扫描到音乐文件",Toast.LENGTH_SHORT).show();  
		}
		else{
			mAdapter = new MyAdapter_SY_YY(getApplicationContext(), mAll_YY,R.layout.activity_sy_yy_item, "",but_qx_fs);
			mGirdView.setAdapter(mAdapter);
			mImageCount.setText(totalCount+"首");
		}

	}
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_sy_yy_main);
		Log.e("SY_YY_Main"," onCreate");

		DisplayMetrics outMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
        mScreenHeight = outMetrics.heightPixels;

        Intent tmIntent = this.getIntent();
		Ckm_In = tmIntent.getStringExtra("ckm");
        BasUrl_In = tmIntent.getStringExtra("BasUrl");
        Log.e("SY_YY_Main"," 传递参数ckm："+Ckm_In+"   BasUrl:"+BasUrl_In);
        
		// initView must run first, because initEvent uses mBottomLy and data2View uses mGirdView
		// and mImageCount.
		initView();
		getAudios();   
		initEvent();
		//头部返回图标监听
		ImageButton mImageButtonBack = (ImageButton)findViewById(R.id.FormTitle );  
		mImageButtonBack .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		// Set after getAudios starts. The adapter built later in data2View gets the assigned
		// button.
		but_qx_fs=(Button)findViewById(R.id.but_qx_fs);
		but_qx_fs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries the count as a string under sl plus one extra per path, path0
				// to pathN-1; with two selected audios it holds sl=2, path0 and path1.
				Intent intent = new Intent(SY_YY_Main.this, MainActivity.class);  
		        String sl =String.valueOf(MyAdapter_SY_YY.mSelectedAudio.size()); //mSelectedAudio是全局的所以能被外部获取到  
		        intent.putExtra("sl", sl);//先传递条数
		        for(int i=0;i<MyAdapter_SY_YY.mSelectedAudio.size();i++){
		        	intent.putExtra("path"+String.valueOf(i), MyAdapter_SY_YY.mSelectedAudio.get(i));   
		        };//第二遍历取值传递参数
		        SY_YY_Main.this.setResult(RESULT_OK, intent);
				 
		        // Cleared only after the loop has copied every path into the Intent; clearing
		        // first would send sl=0 and no paths.
		        MyAdapter_SY_YY.mSelectedAudio.clear();
				Log.e("SY_YY_Main but_qx_fs", " 销毁队列：mAdapter.mSelectedImage.clear()");

				finish();
			}
		});
	}  

	private void getAudios()  {  
		// Without mounted external storage, no dialog is created and no message is ever sent, so
		// the grid stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;  
		}
		mProgressDialog = ProgressDialog.show(this, null, "正在加载..."); //创建一个ProgressDialog
		new Thread(new Runnable(){
			public void run(){ 

				ContentResolver mContentResolver=getContentResolver();   
				// A null projection returns every column; rows come sorted by TITLE_KEY, and
				// mAll_YY keeps that order.
				Cursor mCursor=mContentResolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						null,
						null,
						null,
						MediaStore.Audio.Media.TITLE_KEY);//排序条件

				while(mCursor.moveToNext())
				{  
					// 获取音频的id
					int _id= mCursor.getInt(mCursor.getColumnIndexOrThrow( 
							MediaStore.Audio.Media._ID)); 

					// 获取音频的名称
					String tilte = mCursor.getString(mCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));  

					// 获取音频的专辑
					String album = mCursor.getString(mCursor.getColumnIndexOrThrow(
							MediaStore.Audio.Media.ALBUM)); 

					// 获取音频的艺术家        
					String artist = mCursor.getString(mCursor.getColumnIndexOrThrow(
							MediaStore.Audio.Media.ARTIST)); 

					// 获取音频的路径
					String path = mCursor.getString(mCursor.getColumnIndexOrThrow(
							MediaStore.Audio.Media.DATA)); 

					File parentFile = new File(path).getParentFile();  
					if (parentFile != null)  
					{  
						String dirPath = parentFile.getAbsolutePath();
						// lastIndexOf keeps the leading slash, so /storage/emulated/0/slj gives
						// /SLJ and is skipped; upper-casing makes the match ignore case.
						String LastDir=dirPath.substring(dirPath.lastIndexOf("/")).toUpperCase();
						if(!LastDir.equals("/SLJ")){//即不处理本程序下载的文件夹 避免重复加载
							// 获取音频的时长
							int duration = mCursor.getInt(mCursor.getColumnIndexOrThrow(
									MediaStore.Audio.Media.DURATION)); 

							// 获取音频的文件大小
							long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(
									MediaStore.Audio.Media.SIZE));
							if("<unknown>".equals(artist)){
								album="未知艺术家";
							}
							String info=String.valueOf(_id)+"{@@@}"+tilte+"{@@@}"+album+"{@@@}"+artist+"{@@@}"+path+"{@@@}"+ 
									String.valueOf(duration)+"{@@@}"+String.valueOf(size);
							String item=path+"%"+String.valueOf(size);

							mAll_YY.add(item); 
							Log.e("getImages","item："+item);
							totalCount++; 
						}

					}
				}  

				mCursor.close(); 	            
				mDirPaths = null;   
				// 通知Handler扫描音频文件完成 handler优势都是与主线程同步 故可在handleMessage内访问ui对象
				mHandler_SY_YY.sendEmptyMessage(0x0110);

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

	private void initEvent()  
	{
		//底部布局点击不做处理
		mBottomLy.setOnClickListener(new View.OnClickListener()  
		{  
			@Override  
			public void onClick(View v)  
			{  
			}  
		});
	}  


	@Override  
	public void selected(ImageFloder floder)  
	{  
		//不执行任何操作
	}


}
