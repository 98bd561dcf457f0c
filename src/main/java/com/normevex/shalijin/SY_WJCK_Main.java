/*
 * Lets the user browse one directory level at a time, starting from a root passed in the intent,
 * and pick files to send. getFiles lists the current directory on a worker thread into entries
 * encoded as "name%path@type~size", with type -1 for the parent link, 0 for folders and 1 for
 * files. It then posts a message whose handler rebuilds the grid adapter and the selected-files
 * popup on the main thread. The selection lives in two index-aligned static lists on MainActivity,
 * one of paths and one of sizes; the popup reads and trims them, and the send button copies the
 * paths into the result intent before clearing both lists. The Destroy flag, set on pause or stop,
 * makes the worker and the handler drop their results once the screen is left.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SY_WJCK_Main extends Activity implements
		ListFilePathPopupWindow.OnFileSelected { 	
	
	/**
	 * Set by onPause or onStop and cleared again by onResume. The background scan and the handler
	 * check it to stop work after the screen is left.
	 */
	public Boolean Destroy = false;//用于数据处理成功中注销和中途注销
	/**
	 * These intent extras are kept in static fields, so they outlive this instance; the three SCWJ
	 * values are copied into the result intent by the send button.
	 */
	public static String Ckm_In;// 传递过来的参数
	public static String BasUrl_In;//传递过来的参数
	public static String SCWJ_sclx;//传递过来的参数
	public static String SCWJ_fshs;//传递过来的参数
	public static String SCWJ_scjg;//传递过来的参数
	public static String ccwz;// 传递过来的参数
	/**
	 * Top of browsing. While mDir equals root, getFiles adds no parent entry.
	 */
	public String root = "";
	
	public Button but_qx_fs;
	private GridView mGirdView;
	private RelativeLayout mBottomLy;
	TextView id_tpts;
	TextView id_filesize;
	/**
	 * Replaced with a new adapter each time data2View runs.
	 */
	public static MyAdapter_SY_WJCK mAdapter;

	
	private HashSet<String> mDirPaths = new HashSet<String>();// 文件夹
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();//文件夹名称
	private int mScreenHeight;
	/**
	 * Folders and files are gathered separately, sorted, then appended to mAll_WJCK, the list
	 * handed to the adapter, so folders always follow the parent entry and precede files.
	 */
	private List<String> mAll_WJCK_WJ = new ArrayList<String>();
	private List<String> mAll_WJCK_WJJ = new ArrayList<String>();
	private List<String> mAll_WJCK = new ArrayList<String>();
	private List<String> AllExterSdcardPath = new ArrayList<String>();
	private ProgressDialog mProgressDialog;
	private ListFilePathPopupWindow mListFilePathPopupWindow;

	/**
	 * Counts the parent entry plus each visible folder and file; getFiles resets it to zero.
	 */
	int totalCount = 0;
	public String mDir = "";// 当前在哪个目录
	
	
	 
	
	public void data2View() {
		try {
			// Zero is only possible at root, because anywhere else the parent entry already counts
			// as one.
			if (totalCount == 0) {
				Toast.makeText(getApplicationContext(), "没有扫描到文件", Toast.LENGTH_SHORT).show();	
			}
			// Built only from the handler, after the worker has finished filling mAll_WJCK.
			mAdapter = new MyAdapter_SY_WJCK(getApplicationContext(), mAll_WJCK,
					R.layout.activity_sy_wjck_item, "", but_qx_fs,this);
			mGirdView.setAdapter(mAdapter);

			Long XZWJZDX = MainActivity.getSelectedSize();
			id_filesize.setText("选择文件共" + MainActivity.getDataSize(XZWJZDX));
			String tmString = "发送";
			// Shows the selection count over 9, e.g. three selected files give "发送(3/9)"; with
			// none the text stays "发送".
			if(MainActivity.mSelectedFile_SY_WJCK.size()>0){
			tmString = tmString
					+ "("
					+ String.valueOf(MainActivity.mSelectedFile_SY_WJCK
							.size()) + "/9" + ")";
			}
			but_qx_fs.setText(tmString);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示已选文件列表的弹窗
	 */
	public void initListDirPopupWindw() {
		try {
			// 准备已选文件列表的数据
			List<String> popupItems = new LinkedList<String>();
			popupItems.clear();

			for (int i = 0; i < MainActivity.mSelectedFile_SY_WJCK.size(); i++) {
				String path = MainActivity.mSelectedFile_SY_WJCK.get(i);
				String filename = "";
				// A path such as "/a.txt" has its last slash at index 0, so filename stays empty
				// and the entry is skipped; a path without any slash is skipped too.
				if (path.lastIndexOf("/") > 0) {
					filename = path.substring(path.lastIndexOf("/") + 1);
				}
				if (filename.length() > 0) {
					String tmFileSize = "0";
					// Sizes are matched to paths by index; if the size list is shorter, the entry
					// shows "0".
					if (MainActivity.mSelectedSize_SY_WJCK.size() > i) {
						tmFileSize = MainActivity.mSelectedSize_SY_WJCK.get(i);
					}
					// E.g. "/sdcard/Download/a.pdf" with size "2048" becomes
					// "a.pdf%/sdcard/Download/a.pdf@1~2048", the same encoding getFiles uses for
					// files.
					String tmItem = filename + "%" + path + "@" + "1~"
							+ tmFileSize;
					Log.e("initListDirPopupWindw", tmItem);
					popupItems.add(tmItem);
				}
			}

			// Full width, and 70% of the screen height read in onCreate, e.g. 1920 px gives 1344
			// px.
			mListFilePathPopupWindow = new ListFilePathPopupWindow(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7), 
					popupItems, LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.activity_qxtp_list_dir, null));

			// 弹窗关闭时恢复背景
			mListFilePathPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					try {
						// 恢复背景亮度
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						// Undoes the 0.3 dimming applied when the bottom bar opens the popup.
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					} catch (Exception e) {
					}
				}
			});
			// A tap on a popup entry calls selected on this activity.
			mListFilePathPopupWindow.setOnFileSelected(this);
		} catch (Exception e) {
		}
	}
	/**
	 * Rebuilds the popup so it reflects the current selection, and refreshes the size label and
	 * send button text the same way data2View does.
	 */
	public void init() {
		try {
			initListDirPopupWindw();
			Log.e("init", "开始   数量:"
					+ String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size()) + "个");
			Long XZWJZDX = MainActivity.getSelectedSize();
			id_filesize.setText("选择文件共" + MainActivity.getDataSize(XZWJZDX));
			String tmString = "发送";
			if(MainActivity.mSelectedFile_SY_WJCK.size()>0){
			tmString = tmString
					+ "("
					+ String.valueOf(MainActivity.mSelectedFile_SY_WJCK
							.size()) + "/9" + ")";
			}
			but_qx_fs.setText(tmString);		
			Log.e("init", "结束");
		} catch (Exception e) {
		}
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there. The message's
	 * what value is not read.
	 */
	private Handler mHandler_SY_WJCK = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			try {
				// The dialog from getFiles is closed before the Destroy check, so it closes
				// whether or not the results are used.
				mProgressDialog.dismiss();	
				Log.e("handleMessage", " data2View ");	
				if (!Destroy) {
						data2View();
						Log.e("handleMessage", " data2View   结束");						
						if (!Destroy) {
							init();
							Log.e("handleMessage", " initListDirPopupWindw   结束");
						}
				}
				
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sy_wjck_main);	
			Log.e("SY_WJCK_Main", " onCreate");	
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			mScreenHeight = outMetrics.heightPixels;
			Intent tmIntent = getIntent();
			// 传递的参数
			Ckm_In = tmIntent.getStringExtra("ckm");
			BasUrl_In = tmIntent.getStringExtra("BasUrl");
			SCWJ_sclx = tmIntent.getStringExtra("SCWJ_sclx");
			SCWJ_fshs = tmIntent.getStringExtra("SCWJ_fshs");
			SCWJ_scjg = tmIntent.getStringExtra("SCWJ_scjg");
			ccwz = tmIntent.getStringExtra("ccwz");
			root = tmIntent.getStringExtra("root");
			// Browsing starts at root. getFiles does nothing while mDir is empty.
			mDir = root;
			Log.e("SY_WJCK_Main onCreate", " 传递参数ckm：" + Ckm_In
					+ "   BasUrl:" + BasUrl_In+ "   SCWJ_sclx:" + SCWJ_sclx
					+ "   SCWJ_fshs:" + SCWJ_fshs
					+ "   SCWJ_scjg:" + SCWJ_scjg
					+ "   ccwz:" + ccwz + "   mDir:" + mDir);

			// 开始加载
			initView();
			// initView must run first because the handler uses mGirdView and id_filesize.
			// but_qx_fs is assigned further down, but the posted message is handled on this thread
			// only after onCreate returns.
			getFiles();
			
			// 根据存储位置显示标题
			switch (Integer.parseInt(ccwz)) {
			case 1:
				id_tpts.setText("我下载的附件");
				break;
			case 2:
				id_tpts.setText("手机内存");
				break;
			case 3:
				id_tpts.setText("SD卡内存");
				break;
			case 4:
				id_tpts.setText("扩展存储卡");
				break;
			default:
				id_tpts.setText("本地文件");
				break;
			}
			ImageButton mImageButtonBack = (ImageButton) findViewById(R.id.FormTitle);
			mImageButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(SY_WJCK_Main.this, MainActivity.class);
						// Back returns RESULT_CANCELED and leaves the selection lists as they are.
						setResult(RESULT_CANCELED, intent);
						Log.e("SY_WJCK_Main mImageButtonBack", "返回退出");
						finish();
					} catch (Exception e) {
					}
				}
			});

			but_qx_fs = (Button) findViewById(R.id.but_qx_fs);
			but_qx_fs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(SY_WJCK_Main.this,SY_FJ_Main.class);
						// "sl" carries the count as a string, and each path goes under "path0",
						// "path1" and so on. E.g. two files give sl "2" plus path0 and path1.
						String sl = String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size());
						intent.putExtra("SCWJ_sclx", SCWJ_sclx);
						intent.putExtra("SCWJ_fshs", SCWJ_fshs);
						intent.putExtra("SCWJ_scjg", SCWJ_scjg);					
						intent.putExtra("sl", sl);
						for (int i = 0; i < MainActivity.mSelectedFile_SY_WJCK.size(); i++) {
							Log.e("SY_WJCK_Main but_qx_fs", "path"
									+ String.valueOf(i) + "  值为: "
									+ MainActivity.mSelectedFile_SY_WJCK.get(i));
							intent.putExtra("path" + String.valueOf(i), MainActivity.mSelectedFile_SY_WJCK.get(i));
						}
						Log.e("SY_WJCK_Main but_qx_fs", "传递参数ckm：" + Ckm_In + "   BasUrl:"
								+ BasUrl_In+ "   SCWJ_sclx:" + SCWJ_sclx
								+ "   SCWJ_fshs:" + SCWJ_fshs
								+ "   SCWJ_scjg:" + SCWJ_scjg);
						setResult(RESULT_OK, intent);	
						// Both lists are emptied only after every path has been put into the
						// intent, so the next visit starts with no selection.
						MainActivity.mSelectedFile_SY_WJCK.clear();
						MainActivity.mSelectedSize_SY_WJCK.clear();
						Log.e("SY_WJCK_Main mImageButtonBack", "发送退出");
						finish();	
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	

	@Override
	protected void onDestroy() {
		try {		
			Log.e("SY_WJCK_Main ","  onDestroy");	
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		try {	
			Log.e("SY_WJCK_Main ","  onStart");	
			super.onStart();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestart() {
		try {
			Log.e("SY_WJCK_Main ","  onRestart");	
			super.onRestart();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		try {
			Log.e("SY_WJCK_Main ","  onResume");	
			super.onResume();
			// Clearing the flag lets later scans deliver results again.
			Destroy = false;
		} catch (Exception e) {
		}
	}
	@Override
	protected void onPause() {
		try {
			// The guard ensures the dialog is dismissed and the flag set only once, whichever of
			// onPause or onStop runs first. There is no dialog when no scan was started (empty or
			// missing root).
			if (!Destroy) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Destroy = true;
			}		
			Log.e("SY_WJCK_Main ","  onPause");	
			super.onPause();
		} catch (Exception e) {
		}	
	}

	@Override
	protected void onStop() {
		try {
			if (!Destroy) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Destroy = true;
			}	
			Log.e("SY_WJCK_Main ","  onStop");	
			super.onStop();
		} catch (Exception e) {
		}	
	}

	/**
	 * 在后台线程中列出当前目录下的文件夹和文件(不含子文件夹内的文件)
	 */
	public void getFiles() {
		try {
			// With an empty mDir, no dialog is shown, no thread is started and no message is
			// posted.
			if (mDir.length() > 0) {
				Log.e("SY_WJCK_Main", "getImages Thread 遍历目录：" + mDir);			
						// Emptied in place; the current adapter keeps referring to the same
						// mAll_WJCK object.
						mAll_WJCK_WJJ.clear();
						mAll_WJCK_WJ.clear();
						mAll_WJCK.clear();
						// 遍历数量
						totalCount = 0;

						// 显示进度条
						mProgressDialog = ProgressDialog.show(SY_WJCK_Main.this,null, "正在加载...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									File f = new File(mDir);
					
									// listFiles returns null when mDir is not a readable
									// directory; then only the parent entry, if any, is listed.
									File[] files = f.listFiles();
									// E.g. mDir "/sdcard/Download" under root "/sdcard" gives
									// "返回%/sdcard@-1~" with an empty size part.
									if (!mDir.equals(root)) {
										String tmItem = "返回%" + f.getParent()
												+ "@" + -1 + "~";
										if (Destroy) return;

										totalCount++;
										mAll_WJCK.add(tmItem);
										Log.e("SY_WJCK_Main", "tmItem"
												+ tmItem);
									}
									if (files != null) {
										for (int i = 0; i < files.length; i++) {
										    	if (Destroy) return;
												String tmString = files[i].getName();
												// Names starting with "." are neither listed nor
												// counted.
												if (tmString.length()> 0 && !tmString.startsWith(".")) {
													String tmItem = "";
													if (files[i].isDirectory()) {
														tmItem = files[i].getName()+ "%"+ files[i].getPath()+ "@";
														// Folders get type 0 and an empty size.
														tmItem = tmItem+ 0 + "~";
														if (Destroy) return;															
														mAll_WJCK_WJJ.add(tmItem);

													} else {
														//大小
														tmItem = files[i].getName()+"%"
																+ files[i].getPath()
																+ "@";
														// Files get type 1 and their length in bytes, e.g.
														// "a.txt%/sdcard/a.txt@1~512".
														tmItem = tmItem
																+ 1
																+ "~"
																+ String.valueOf(files[i]
																		.length());
														//是否销毁
														if (Destroy) return;															
														mAll_WJCK_WJ.add(tmItem);
													}
													totalCount++;
												}
									
										}
													// 排序
										if (Destroy) return;															
															// The whole encoded string is compared, and since it
															// starts with the name, the order follows the names
															// case-insensitively.
															Collections.sort(mAll_WJCK_WJJ,String.CASE_INSENSITIVE_ORDER);
										if (Destroy) return;															
															Collections.sort(mAll_WJCK_WJ,String.CASE_INSENSITIVE_ORDER);
															// 统一加入总集合中
										if (Destroy) return;															
														// Folders are appended after the parent entry and
														// before the files.
														mAll_WJCK.addAll(mAll_WJCK_WJJ);
														// The temporary lists are emptied after merging so
														// the next getFiles call starts from empty lists.
														mAll_WJCK_WJJ.clear();
															
										if (Destroy) return;															
														mAll_WJCK.addAll(mAll_WJCK_WJ);
														mAll_WJCK_WJ.clear();
													

										Log.e("getImages   111", "压力测试增加文件开始");				
											Log.e("getImages   111", "压力测试增加文件结束");
									}
									mDirPaths = null;

									if (Destroy) return;															
									// Posted only if the screen has not been left; otherwise the
									// handler is never called for this scan.
									mHandler_SY_WJCK.sendEmptyMessage(0x110);
								} catch (Exception e) {
								}
							}
						}).start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		try {
			mGirdView = (GridView) findViewById(R.id.id_gridView);
			id_tpts = (TextView) findViewById(R.id.id_tpts);
			id_filesize = (TextView) findViewById(R.id.id_filesize);
			mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
			// Needs mBottomLy, so it runs after the lookups above.
			initEvent();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化底部布局的点击事件
	 */
	private void initEvent() {
		try {
			/**
			 * 为底部的布局设置点击事件，弹出popupWindow
			 */
			mBottomLy.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					try {
						Log.e("mBottomLy.setOnClickListener",
								"mBottomLy.setOnClickListener");
						// The popup exists only after the handler has run init once; a tap before
						// that ends in the catch.
						mListFilePathPopupWindow
								.setAnimationStyle(R.style.anim_popup_dir);
						mListFilePathPopupWindow.showAsDropDown(mBottomLy, 0, 0);
						// 设置背景颜色变暗
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						// Dims the activity to 0.3; the popup's dismiss listener restores 1.0.
						lp.alpha = .3f;
						getWindow().setAttributes(lp);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 弹窗中点选文件后隐藏popupWindow，取消该文件的选择并重新加载当前目录
	 */
	@Override
	public void selected(String path) {		
		try {
			Log.e("selected", "selected：" + path);	
			mListFilePathPopupWindow.dismiss();	
			// Only the first matching path is removed, and the size at the same index goes with it
			// to keep the two lists aligned.
			if (MainActivity.mSelectedFile_SY_WJCK.contains(path)) {
				Log.e("SCXZX", "删除 path：" + path);
				// 取出该路径的索引值
				int tmindex = MainActivity.mSelectedFile_SY_WJCK.indexOf(path);				
				MainActivity.mSelectedFile_SY_WJCK.remove(tmindex);
				if(MainActivity.mSelectedSize_SY_WJCK.size()>tmindex){
					MainActivity.mSelectedSize_SY_WJCK.remove(tmindex);
				}
			}
			Log.e("selected", "加载路径：" + mDir);
			// The rescan ends in the handler, which rebuilds both the grid and the popup, so the
			// removal shows in each.
			getFiles();
			Log.e("selected", "结束");
		} catch (Exception e) {
		}
	}
}
