/*
 * Supplies a gallery with image views for a list of image URLs packed into one string and split on
 * "|||". For each position, getView loads the file of the same name from /sdcard/slj/ if it is
 * there; otherwise it starts one background HttpDoIms_Thread download and shows the placeholder
 * tpjzd.jpg. A main-thread poll watches the shared volatile flag XSDDBJ, which getView raises and
 * the thread clears. When the flag drops, or after about 20 seconds, the poll closes the dialog
 * and refreshes the adapter if the file has appeared. The download thread also writes the static
 * result arrays in MainActivity.
 */
package com.normevex.shalijin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.io.IOException;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	public String[] imagesList;
	/**
	 * The raw packed URL string, also handed to each download thread.
	 */
	public String tpurllb;
	/**
	 * Bitmap from the most recent download; static, so it is shared by every thread and adapter.
	 */
	public static Bitmap XM_XCDYXZTP_mBitmap;
	public static volatile boolean XSDDBJ = false;

	public GalleryAdapter(Context context, String tpurllb_In) {
		super();
		try {
			this.context = context;
			tpurllb = tpurllb_In;
			// The pipes are escaped because "|" alone is regex alternation; for example
			// "a.jpg|||b.jpg" yields ["a.jpg", "b.jpg"]. If tpurllb_In is null, split throws, the
			// catch swallows it and imagesList stays null.
			imagesList = tpurllb.split("\\|\\|\\|");
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return imagesList.length;
	}

	@Override
	public String getItem(int position) {
		String tmUrlString = "";

		try {
			// A position out of range throws here, and the catch makes getItem return "".
			tmUrlString = imagesList[position];
		} catch (Exception e) {
		}

		return tmUrlString;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v_LastView = null;

		try {
			Log.e("GalleryAdapter getView", "开始");

			// A view is built only when convertView is null; otherwise the given view is returned
			// as it is.
			if (convertView == null) {
				/*
				 * 取图片URL，若是本地路径，先在本地找， 若本地没有，则去下载
				 */

				String tmUrlString = imagesList[position];
				Bitmap bmp = null;

				// Only entries with a "/" after the first character are resolved; any other entry
				// leaves bmp null and shows the placeholder below.
				if (tmUrlString.indexOf("/") > 0) {
					// 截取文件名
					String wjm = tmUrlString.substring(tmUrlString
							.lastIndexOf("/") + 1);
					String filePath = "/sdcard/slj/";
					String fileName = wjm;

					Log.e("GalleryAdapter getView", "加载本地图片路径：" + filePath
							+ fileName);

					if (MainActivity.fileIsExists(filePath + fileName)) {
						bmp = MainActivity.getLoacalBitmap(filePath + fileName); // 本地路径
					} else {
						// 2、本地无这张图
						if (MainActivity.CKTP_XZBJ[position].equals("1")) {
							// The download thread sets this mark after any attempt, even when the
							// bitmap came back null, so a marked entry with no file gets the
							// placeholder and no new download. The array is indexed by gallery
							// position here but by the URL's index in MainActivity.CKTP_URL in the
							// thread, so both lists must be in the same order.
							fileName = "tpjzd.jpg";
						} else {
							// 去下载图片,下载在新的线程中进行，下载时显示下载提示框；下载中先显示加载等待图
							final String tmFilePath = filePath + fileName;

							// One download at a time: while one runs, this image shows the placeholder
							// until the gallery asks again. The flag is raised before the thread
							// starts; the thread clears it in its finally block, which ends the wait.
							if (!XSDDBJ) {
								XSDDBJ = true;
								// Kept in MainActivity so that both the download thread and the
								// poll below can dismiss it.
								MainActivity.CKTP_Dialog = ProgressDialog
										.show(context, "下载图片", "图片下载中，请稍等...", true);

								// 调用Http远程访问线程，下载图片
								new Thread(new HttpDoIms_Thread("GET", tmUrlString,
										"1", MainActivity.handler, 24, tpurllb))
										.start();
								// 等待图片下载，超过20秒自动停止；每100毫秒在主线程上看一次，不阻塞界面
								MainActivity.handler.postDelayed(new Runnable() {
									// Tick counter: each tick is 100 ms, so 200 ticks cap the wait
									// at about 20 seconds even if the flag is never cleared.
									int zjs = 0;

									@Override
									public void run() {
										zjs++;
										if (XSDDBJ && zjs < 200) {
											MainActivity.handler.postDelayed(this, 100);
											return;
										}
										// Cleared here too, so that after a timeout a later
										// getView can start a new download.
										XSDDBJ = false;
										// 关闭下载提示，再次寻找本地文件，找到则刷新，画廊重取视图时显示下好的图
										MainActivity.CKTP_Dialog.dismiss();
										if (MainActivity.fileIsExists(tmFilePath)) {
											notifyDataSetChanged();
										}
									}
								}, 100);
							}
							// While a download is pending, or when another download holds the
							// flag, this position shows the placeholder.
							fileName = "tpjzd.jpg";
						}

						if (fileName.equals("tpjzd.jpg")) {
							bmp = MainActivity.getLoacalBitmap(filePath
									+ fileName); // 本地路径
						} else {
							bmp = MainActivity.getLoacalBitmap(filePath
									+ fileName); // 本地路径
						}

						Log.e("GalleryAdapter getView", "需要下载图片的URL："
								+ tmUrlString);
					}
				}

				// 将图片转换为MyImageView；取不到图（地址无"/"、图片读不出）时显示加载等待图
				Bitmap bmp_LastBitmap = bmp != null ? bmp : MainActivity.getLoacalBitmap("/sdcard/slj/tpjzd.jpg");
				MyImageView view = new MyImageView(context,
						bmp_LastBitmap.getWidth(), bmp_LastBitmap.getHeight());

				// Each image fills its gallery cell.
				view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				view.setImageBitmap(bmp_LastBitmap);
				v_LastView = view;
			} else {
				v_LastView = convertView;
			}
			Log.e("GalleryAdapter getView", "结束");
		} catch (Exception e) {
		}
		return v_LastView;
	}

	/** 图片下载线程 */
	public static class HttpDoIms_Thread implements Runnable {
		private String op, url, params;// get get post 等等参数，访问的url，访问远端链接所用的参数
		private Handler handler;// 消息机制使用
		private int MesWhat;// 消息定义
		private String imageUrlList;// 图片URL列表

		/**
		 * 构造方法
		 * 
		 * @param op_In
		 *            操作方式：POST GET 等
		 * @param url_In
		 *            请求的URL
		 * @param params_In
		 *            请求的参数
		 * @param handler_In
		 *            消息机制使用
		 * @param MesWhat_In
		 *            消息定义
		 */
		public HttpDoIms_Thread(String op_In, String url_In, String params_In,
				Handler handler_In, int MesWhat_In, String imageUrlList_In) {
			op = op_In;
			url = url_In;
			params = params_In;
			handler = handler_In;
			MesWhat = MesWhat_In;
			imageUrlList = imageUrlList_In;
		}

		/** 新线程的启动方法 */
		@Override
		public void run() {
			// -1 means the URL was not found in MainActivity.CKTP_URL.
			int tmindex = -1;

			try {
				// Exact string match; the first equal entry wins.
				for (int i = 0; i < MainActivity.CKTP_URL.length; i++) {
					if (MainActivity.CKTP_URL[i].equals(url)) {
						tmindex = i;
						break;
					}
				}

				// An unknown URL only closes the dialog; the finally block still clears the flag,
				// so the poll stops on its next tick.
				if (tmindex < 0) {
					MainActivity.CKTP_Dialog.dismiss();
					Log.e("HttpDoIms_Thread", "第一张图不存在");
				} else {
					MainActivity.handler.obtainMessage().what = 0;
					// 下载图片
					try {
						Log.e("HttpDoIms_Thread", "开始下载");
						XM_XCDYXZTP_mBitmap = MainActivity.getImage(url);
						Log.e("HttpDoIms_Thread", "下载完成");
						// Set before the null check, so a failed download also counts as attempted
						// for getView.
						MainActivity.CKTP_XZBJ[tmindex] = "1";
						if (XM_XCDYXZTP_mBitmap == null) {
							Log.e("HttpDoIms_Thread", "下载出错 mBitmap 为空");
							MainActivity.CKTP_Dialog.dismiss();
						} else {
							// 保存图片
							try {
								Log.e("HttpDoIms_Thread", "开始保存");
								// 截取文件名
								String fileName = url.substring(url
										.lastIndexOf("/") + 1);
								// Saved under the same last-segment name that getView looks up.
								boolean tmres = MainActivity.saveFile(
										XM_XCDYXZTP_mBitmap, fileName);

								if (tmres) {
									// Clearing the flag here lets the poll see the file on its
									// next 100 ms tick, close the dialog and refresh.
									XSDDBJ = false;
									MainActivity.CKTP_CZBJ[tmindex] = "1";
								} else {
									MainActivity.CKTP_Dialog.dismiss();
								}

								Log.e("HttpDoIms_Thread", "图片保存成功！");

							} catch (IOException e) {
								MainActivity.CKTP_Dialog.dismiss();
								Log.e("HttpDoIms_Thread", "图片保存失败！");
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						MainActivity.CKTP_Dialog.dismiss();
						Log.e("HttpDoIms_Thread", "无法链接网络！");
						e.printStackTrace();
					}
				}
			} finally {
				// Runs on every exit path, so the poll in getView never waits on a thread that has
				// finished.
				XSDDBJ = false;
			}
		}

	}
}
