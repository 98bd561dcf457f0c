/*
 * Presents a screen of attachment sources, each opening another activity with this screen's
 * launching values, and returns the chosen file paths to its own caller. onCreate copies those
 * values into static fields, wires every row's icon and title to one click listener, and collapses
 * the rows that are always hidden or whose storage path is empty. The selected paths and their
 * sizes live in MainActivity's shared lists. init rebuilds the popup that lists them and refreshes
 * the total-size text and the send label, so it must run after onCreate has found id_filesize and
 * but_qx_fs. A child's RESULT_OK is passed on to the caller and ends this screen, while
 * RESULT_CANCELED only refreshes the view; the send button builds the same result shape from the
 * shared lists and then clears them.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SY_FJ_Main extends Activity implements ListFilePathPopupWindow.OnFileSelected{

	/**
	 * Static so the click listener and onActivityResult can read the launching intent's values;
	 * set in onCreate, so a later instance overwrites them.
	 */
	public static String BasUrl_In;
	public static String Ckm_In;
	public static String SCWJ_fshs;
	public static String SCWJ_scjg;
	
	/**
	 * Rebuilt on every init so its rows match the shared selection lists; null until the first
	 * init.
	 */
	private ListFilePathPopupWindow mListFilePathPopupWindow;
	/**
	 * Screen height in pixels, read in onCreate; the popup takes 70% of it.
	 */
	private int mScreenHeight;
	private RelativeLayout mBottomLy;
	ImageView ItemImage_sy_tp=null;
	TextView tV_tilte_sy_tp=null;
	/**
	 * Shows the total size of the selected files, set in init.
	 */
	TextView id_filesize;
	public Button but_qx;
	public Button but_qx_fs;
	/**
	 * Filled in onCreate only when SdCardUtils reports the matching card mounted; an empty value
	 * collapses that card's row.
	 */
	public static String FirstExterPath = "";
	public static String SecondExterPath = "";
	/**
	 * Storage roots handed to the file browser as "root"; phone memory is the user's storage, and
	 * the two external paths stay empty unless a card is reported mounted in onCreate.
	 */
	public static String DefaultExterPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Download cache directory, passed as the root for ccwz "1".
	 */
	public static String loadCacheExterPath = Environment.getDownloadCacheDirectory().getPath();// 缓存
	
	/**
	 * One listener for every row: a row's icon and title share a case, and each case builds the
	 * same extras (ckm, BasUrl, sclx "1", fshs, scjg) before starting its activity with a request
	 * code that onActivityResult switches on.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try{
			Log.e("SY_FJ_Main onClick", "Ckm_In:" + Ckm_In
					+ "SCWJ_fshs:" + SCWJ_fshs + "  SCWJ_scjg:"
					+ SCWJ_scjg);
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.ItemImage_sy_tp:
			case R.id.tV_tilte_sy_tp:
				Log.e("onClick", "onClick :1");
				intent.setClass(SY_FJ_Main.this, SY_TP_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				startActivityForResult(intent, 12);
				break;
			case R.id.ItemImage_sy_yy:
			case R.id.tV_tilte_sy_yy:
				Log.e("onClick", "onClick :2");
				intent.setClass(SY_FJ_Main.this, SY_YY_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				startActivityForResult(intent, 13);
				break;

			case R.id.ItemImage_sy_sp:
			case R.id.tV_tilte_sy_sp:
				Log.e("onClick", "onClick :3");
				intent.setClass(SY_FJ_Main.this, SY_SP_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				startActivityForResult(intent, 14);
				break;

			case R.id.ItemImage_sy_xzfj:
			case R.id.tV_tilte_sy_xzfj:
				Log.e("onClick", "onClick :4");
				// The four SY_WJCK_Main cases differ only in ccwz (1 to 4) and the root path; all
				// share request code 19, so onActivityResult handles their results alike.
				intent.setClass(SY_FJ_Main.this, SY_WJCK_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				intent.putExtra("ccwz", "1");// 存储位置
				intent.putExtra("root", loadCacheExterPath);

				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				// Results of 12, 13, 14 and 19 all return here and go on to this screen's caller.
				startActivityForResult(intent, 19);
				break;
			case R.id.ItemImage_sy_sjnc:
			case R.id.tV_tilte_sy_sjnc:
				Log.e("onClick", "onClick :5");
				intent.setClass(SY_FJ_Main.this, SY_WJCK_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				intent.putExtra("ccwz", "2");// 存储位置
				intent.putExtra("root", DefaultExterPath);

				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				startActivityForResult(intent, 19);
				break;
			case R.id.ItemImage_sy_sdkcc:
			case R.id.tV_tilte_sy_sdkcc:
				Log.e("onClick", "onClick :6");
				intent.setClass(SY_FJ_Main.this, SY_WJCK_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				intent.putExtra("ccwz", "3");// 存储位置
				// Empty when no first card is mounted, but then onCreate has collapsed this row.
				intent.putExtra("root", FirstExterPath);

				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				startActivityForResult(intent, 19);
				break;
			case R.id.ItemImage_sy_kzcc:
			case R.id.tV_tilte_sy_kzcc:
				Log.e("SY_FJ_Main onClick", "onClick :7  Ckm_In:"
						+ Ckm_In + "SCWJ_fshs:" + SCWJ_fshs
						+ "  SCWJ_scjg:" + SCWJ_scjg);
				intent.setClass(SY_FJ_Main.this, SY_WJCK_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ckm", Ckm_In); // 参数
				intent.putExtra("BasUrl", BasUrl_In);// 基地址
				intent.putExtra("SCWJ_sclx", "1");
				intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SCWJ_scjg);// 上传结果

				intent.putExtra("ccwz", "4");// 存储位置
				intent.putExtra("root", SecondExterPath);

				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				startActivityForResult(intent, 19);
				break;
			// Wired in onCreate but only logs; its row is also collapsed there.
			case R.id.ItemImage_sy_zjwd:
			case R.id.tV_tilte_sy_zjwd:
				Log.e("onClick", "onClick :8");
				break;

			default:
				Log.e("onClick", "onClick :9");
				break;
			}
			}catch(Exception e){};
		}
	};

	// 弹窗中选中文件后，将其从已选列表中移除
	@Override
	public void selected(String path) {
		 // Popup callback: the popup is dismissed first, which restores the window alpha through
		 // its dismiss listener, then the path is removed.
		 try{
		Log.e("selected", "selected：" + path);
		mListFilePathPopupWindow.dismiss();
		if (MainActivity.mSelectedFile_SY_WJCK.contains(path)) {
			Log.e("SCXZX", "删除 path：" + path);
			// indexOf finds the first match, so with a duplicated path only that entry and its
			// size go; sizes share the file's index, and the size list is checked because it can
			// be shorter than the file list.
			int tmindex = MainActivity.mSelectedFile_SY_WJCK.indexOf( path);
			MainActivity.mSelectedFile_SY_WJCK.remove(tmindex);
			if(MainActivity.mSelectedSize_SY_WJCK.size()>tmindex)
			{
				MainActivity.mSelectedSize_SY_WJCK.remove(tmindex);
			}
		} 
		// Rebuilds the popup and labels from the shortened lists, e.g. three files down to two
		// gives the send label 发送(2/9).
		init();
		Log.e("selected", "结束");
		 }catch(Exception e){};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sy_fj_main);
		 try{
		// 设置获取屏幕高度
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Read before init, which sizes the popup from it.
		mScreenHeight = outMetrics.heightPixels;

		Intent getIntent = getIntent();

		// A missing extra leaves the field null; the values are forwarded unchanged to every child
		// activity.
		SY_FJ_Main.Ckm_In = getIntent.getStringExtra("ckm"); // 获取参数
		SY_FJ_Main.BasUrl_In = getIntent.getStringExtra("BasUrl");// 获取基地址
		SY_FJ_Main.SCWJ_fshs = getIntent.getStringExtra("SCWJ_fshs");
		SY_FJ_Main.SCWJ_scjg = getIntent.getStringExtra("SCWJ_scjg");// 上传结果

		Log.e("SY_FJ_Main onCreate", "Ckm_In:" + SY_FJ_Main.Ckm_In
				+ "SCWJ_fshs:" + SY_FJ_Main.SCWJ_fshs + "  SCWJ_scjg:"
				+ SY_FJ_Main.SCWJ_scjg);
		
		
		
		ItemImage_sy_tp = (ImageView) findViewById(R.id.ItemImage_sy_tp);
		tV_tilte_sy_tp = (TextView) findViewById(R.id.tV_tilte_sy_tp);

		id_filesize=(TextView) findViewById(R.id.id_filesize);

		// 底部文件夹
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

		mBottomLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try{
				Log.e("mBottomLy.setOnClickListener","mBottomLy.setOnClickListener");
				mListFilePathPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				// Uses the popup built by the latest init, anchored under the bottom bar.
				mListFilePathPopupWindow.showAsDropDown(mBottomLy, 0,0);

				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				// Dims this window to 30% while the popup is open; the popup's dismiss listener
				// sets it back to 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
				}catch(Exception e){};
			}
		});

		ImageButton mImageButtonBack = (ImageButton) findViewById(R.id.FormTitle);
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 try{
				// A cancel result carries no extras, so the caller gets no paths; the shared
				// selection lists are left as they are.
				Intent intent = new Intent(SY_FJ_Main.this, MainActivity.class);
				// 返回
				SY_FJ_Main.this.setResult(Activity.RESULT_CANCELED, intent);
				Log.e("SY_FJ_Main mImageButtonBack", "返回退出");
				SY_FJ_Main.this.finish();
				 }catch(Exception e){};
			}
		});
		
		but_qx_fs=(Button) findViewById(R.id.but_qx_fs);
		but_qx_fs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 try{
				Intent intent = new Intent(SY_FJ_Main.this, MainActivity.class);
				int i;
				// sl is the count as a string; with two selected files the result holds sl "2",
				// path0 and path1, the same shape onActivityResult forwards for request 19.
				String sl = String
						.valueOf(MainActivity.mSelectedFile_SY_WJCK.size());
				// 结束,并发送结果
				intent.putExtra("SCWJ_sclx", "1");//传递参数
				intent.putExtra("SCWJ_fshs", SY_FJ_Main.SCWJ_fshs);
				intent.putExtra("SCWJ_scjg", SY_FJ_Main.SCWJ_scjg);
				intent.putExtra("sl", sl);
				for(i=0;i<MainActivity.mSelectedFile_SY_WJCK.size();i++)
				{
					intent.putExtra("path" + String.valueOf(i), MainActivity.mSelectedFile_SY_WJCK.get(i));
				}
				SY_FJ_Main.this.setResult(Activity.RESULT_OK, intent);
				
				// Cleared only after the paths are copied into the intent, so the result keeps
				// them while the next selection starts empty.
				MainActivity.mSelectedFile_SY_WJCK.clear();
				MainActivity.mSelectedSize_SY_WJCK.clear();
				Log.e("SY_WJCK_Main mImageButtonBack", "发送退出"  );

				SY_FJ_Main.this.finish();
				 }catch(Exception e){};
			}
		});
		
		
		but_qx=(Button) findViewById(R.id.but_qx);
		but_qx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				// Same as the title back button: a cancel result, and the shared lists kept.
				Intent intent = new Intent(SY_FJ_Main.this, MainActivity.class);
				// 返回
				SY_FJ_Main.this.setResult(Activity.RESULT_CANCELED, intent);
				Log.e("SY_FJ_Main but_qx", "返回退出"  );
				SY_FJ_Main.this.finish();
				}catch(Exception e){};
			}
		});
		

		
		
		// Icon and title of each row share the listener and its case.
		findViewById(R.id.ItemImage_sy_tp).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_tp).setOnClickListener(onclick);

		
		findViewById(R.id.ItemImage_sy_yy).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_yy).setOnClickListener(onclick);

		
		findViewById(R.id.ItemImage_sy_sp).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_sp).setOnClickListener(onclick);

		
		findViewById(R.id.ItemImage_sy_xzfj).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_xzfj).setOnClickListener(onclick);

		
		findViewById(R.id.ItemImage_sy_sjnc).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_sjnc).setOnClickListener(onclick);

		
		findViewById(R.id.ItemImage_sy_sdkcc).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_sdkcc).setOnClickListener(onclick);

		
		findViewById(R.id.ItemImage_sy_kzcc).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_kzcc).setOnClickListener(onclick);

		findViewById(R.id.ItemImage_sy_zjwd).setOnClickListener(onclick);
		findViewById(R.id.tV_tilte_sy_zjwd).setOnClickListener(onclick);

		// Must be set before the row-collapsing checks below, which test their length.
		if (SdCardUtils.isFirstSdcardMounted()) {
			// 取第一个挂载的外置卡目录
			FirstExterPath = SdCardUtils.getFirstExterPath();

			Log.e("SCWJ_SY", "FirstExterPath:" + FirstExterPath);
		}
		if (SdCardUtils.isSecondSDcardMounted()) {
			// 取第二个挂载的SD卡或其他，做存储目录
			SecondExterPath = SdCardUtils.getSecondExterPath();
			Log.e("SCWJ_SY", "SecondExterPath:" + SecondExterPath);
		}
		

		
		
// 不显示
		
		LinearLayout.LayoutParams hidden_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Height 0 collapses each row while it stays in the layout; this one params object is
		// shared by every row collapsed here.
		hidden_params.height = 0;

		RelativeLayout id_sy_tp = (RelativeLayout) findViewById(R.id.id_sy_tp);
		id_sy_tp.setLayoutParams(hidden_params);
		RelativeLayout id_sy_yy = (RelativeLayout) findViewById(R.id.id_sy_yy);
		id_sy_yy.setLayoutParams(hidden_params);
		RelativeLayout id_sy_sp = (RelativeLayout) findViewById(R.id.id_sy_sp);
		id_sy_sp.setLayoutParams(hidden_params);

		RelativeLayout id_sy_xzfj = (RelativeLayout) findViewById(R.id.id_sy_xzfj);
		id_sy_xzfj.setLayoutParams(hidden_params);

		RelativeLayout id_sy_zjwd = (RelativeLayout) findViewById(R.id.id_sy_zjwd);
		id_sy_zjwd.setLayoutParams(hidden_params);

		// An empty path means no card was reported mounted, so its row is collapsed and cannot
		// open SY_WJCK_Main with an empty root.
		if(FirstExterPath.length()<=0)
		{
			RelativeLayout id_sy_sdkcc = (RelativeLayout) findViewById(R.id.id_sy_sdkcc);
			id_sy_sdkcc.setLayoutParams(hidden_params);
		}
		if(SecondExterPath.length()<=0)
		{
			RelativeLayout id_sy_kzcc = (RelativeLayout) findViewById(R.id.id_sy_kzcc);
			id_sy_kzcc.setLayoutParams(hidden_params);
		}
		// Runs last because it writes to id_filesize and but_qx_fs, found above.
		init();
		 }catch(Exception e){};
	}

	/**
	 * 初始化展示已选文件的popupWindw
	 */
	private void initListDirPopupWindw() {
		 try{
		// This local list holds the popup's display strings only; the shared list is not changed
		// here.
		List<String> popupItems = new LinkedList<String>();
		popupItems.clear();
		for (int i = 0; i < MainActivity.mSelectedFile_SY_WJCK.size(); i++) {
			String path = MainActivity.mSelectedFile_SY_WJCK.get(i);
			String filename = "";
			// A path whose only slash is at index 0, or which has none, yields an empty name and
			// is left out of the popup.
			if (path.lastIndexOf("/") > 0) {
				filename = path.substring(path.lastIndexOf("/") + 1);
			}

			if (filename.length() > 0) {
				String tmFileSize = "0";
				// A missing size falls back to "0".
				if(MainActivity.mSelectedSize_SY_WJCK.size()>i)
				{
					tmFileSize=MainActivity.mSelectedSize_SY_WJCK.get(i);
				}
				String tmItem = filename + "%" + path + "@"+"1~"+tmFileSize;
				Log.e("initListDirPopupWindw", tmItem);
				popupItems.add(tmItem);
			}
		}
		// Full width and 70% of the screen height, e.g. 1920 px gives 1344, with content inflated
		// from activity_qxtp_list_dir.
		mListFilePathPopupWindow = new ListFilePathPopupWindow(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				popupItems, LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_qxtp_list_dir, null));

		// Restores full opacity however the popup closes, including the dismiss in selected.
		mListFilePathPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						try{
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
						}catch(Exception e){};
					}
				});

		// 设置选择文件夹的回调
		mListFilePathPopupWindow.setOnFileSelected(this);
		 }catch(Exception e){};

	}

	/**
	 * Recomputes the view from the shared lists: a new popup, the total from
	 * MainActivity.getSelectedSize formatted by getDataSize, and the send label; called from
	 * onCreate, selected and a cancelled child result.
	 */
	public void init() {
		 try{
		initListDirPopupWindw();
		 Log.e("init", "开始   数量:"+String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size())+"个");
		Long XZWJZDX=MainActivity.getSelectedSize();
		id_filesize.setText("选择文件共"+MainActivity.getDataSize(XZWJZDX));

		String tmString="发送";
		 // No count suffix when nothing is selected; e.g. 4 files gives 发送(4/9).
		 if(MainActivity.mSelectedFile_SY_WJCK.size()>0)
		 {
			 tmString=tmString+"("+String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size())+"/9)";
		 }
		 but_qx_fs.setText(tmString);
		 Log.e("init", "结束");
		 }catch(Exception e){};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 Log.e("SY_FJ_Main  onActivityResult","onActivityResult 开始：requestCode为："+requestCode+"    Activity.RESULT_OK值："+Activity.RESULT_OK+"   resultCode值："+resultCode);
		 try{
			 // Request codes 12, 13 and 14 have no break and fall through into 19.
			 switch (requestCode) { 
			 case 12:
			 case 13:
			 case 14:
				 // 图片、音频、视频的结果不带这三项，补上后同 19 一样交给调用者
				 if (data != null) {
					 data.putExtra("SCWJ_sclx", "1");
					 data.putExtra("SCWJ_fshs", SY_FJ_Main.SCWJ_fshs);
					 data.putExtra("SCWJ_scjg", SY_FJ_Main.SCWJ_scjg);
				 }
			 case 19:
				 Log.e("XM_XZSCTP_SY_WJCCK"," case MainActivity.XM_XZSCTP_SY_WJCCK:");
		         // Forwards sclx, fshs, scjg, sl and path0 to pathN-1 from the child's result and
		         // ends this screen, in the same shape the send button builds.
		         if (resultCode == Activity.RESULT_OK) {  
		        	 Log.e("SY_FJ_Main XM_XZSCTP_SY_WJCCK"," RESULT_OK 开始");
		        	 Bundle MarsBuddle = data.getExtras();
					 String SCWJ_sclx = MarsBuddle.getString("SCWJ_sclx");
			        String SCWJ_fshs = MarsBuddle.getString("SCWJ_fshs");
					 String SCWJ_scjg = MarsBuddle.getString("SCWJ_scjg");
					String sl = MarsBuddle.getString("sl");
					
					 Log.e("SY_FJ_Main onActivityResult", "获取到参数ckm："+SY_FJ_Main.Ckm_In+"   BasUrl:"+SY_FJ_Main.BasUrl_In+ "   SCWJ_sclx:"+SCWJ_sclx+"   SCWJ_fshs:"+SCWJ_fshs+ "   SCWJ_scjg:"+SCWJ_scjg);
						Intent intent = new Intent(this, MainActivity.class);
					 
					 intent.putExtra("SCWJ_sclx", SCWJ_sclx);
				    intent.putExtra("SCWJ_fshs", SCWJ_fshs);
				    intent.putExtra("SCWJ_scjg", SCWJ_scjg);
				    Log.e("SY_FJ_Main onActivityResult", "传递参数ckm："+SY_FJ_Main.Ckm_In+"   BasUrl:"+SY_FJ_Main.BasUrl_In+ "   SCWJ_sclx:"+SCWJ_sclx+"   SCWJ_fshs:"+SCWJ_fshs+ "   SCWJ_scjg:"+SCWJ_scjg);

				    intent.putExtra("sl", sl);
					 // sl must parse as an integer; "0" copies no paths.
					 if(Integer.parseInt(sl)>0)
						{
						    for(int i=0;i<Integer.parseInt(sl);i++)
							{
						    	 Log.e("SY_FJ_Main onActivityResult", "path" + String.valueOf(i) + "  值为 :" + MarsBuddle.getString("path" + String.valueOf(i)));
							    intent.putExtra("path" + String.valueOf(i), MarsBuddle.getString("path" + String.valueOf(i)));			    
							}
						 }	
				    SY_FJ_Main.this.setResult(Activity.RESULT_OK, intent);
				   
					
		             SY_FJ_Main.this.finish();		        
				    Log.e("XM_XZSCTP_SY_WJCCK", " RESULT_OK " + " 参数 sl：" + sl);  

		         }else if(resultCode == Activity.RESULT_CANCELED){
		        	 // init re-reads the shared lists so the view shows whatever they now hold,
		        	 // and this screen stays open; other result codes do nothing here.
		        	 Log.e("XM_XZSCTP_SY_WJCCK", " RESULT_CANCELED " + " 开始");  
		        	 init();
		        		 
		        	 Log.e("XM_XZSCTP_SY_WJCCK", " RESULT_CANCELED " + " 参数 sl：" +String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size()));  
				            
		         }
		         
			    break;
			} 

			 // Reached for every request code after the switch; codes other than 12, 13, 14 and 19
			 // go only here.
			 super.onActivityResult(requestCode, resultCode, data);  
			 }catch(Exception e){};
	 } 
}
