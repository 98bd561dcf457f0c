/*
 * Fetches one URL through an HttpURLConnection opened in the constructor, then either reads the
 * body into a String or streams it into a file while reporting progress through a downhandler
 * callback. The constructor must run first: both reading methods and getLength share the single
 * urlcon it stores, and none of them reopen it.
 */
package com.normevex.shalijin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadByUrl {
	
	private HttpURLConnection urlcon;
	private String urlstr;
	
	/**
	 * Failures are only logged and urlcon stays null: downloadAsString then returns null and
	 * down2sd returns 0.
	 */
	public DownloadByUrl(String Url){
		try {
			this.urlstr = Url;
			this.urlcon = getConnection();
		} catch (Exception e) {
			Log.e("DownloadByUrl", "异常："+e.getMessage());
		}
	}
	
	// 获取文件返回为String类型
	public String downloadAsString(){
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			InputStream is = urlcon.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			// readLine strips line endings and the loop appends nothing between lines, so a body
			// "a\nb" comes back as "ab".
			while((temp=br.readLine())!=null){
				sb.append(temp);
			}
			br.close();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				if (br != null) {
					br.close();
				}
			} catch (Exception e1) {
			}
			// On any failure, also one in the constructor, this returns null, not a partial text.
			return null;
		}
		return sb.toString();
	}

	private HttpURLConnection getConnection(){
		HttpURLConnection urlcon = null;
		try {
			// openConnection only prepares the request; the network exchange starts on the first
			// getInputStream or getContentLength call.
			URL url = new URL(urlstr);
			urlcon = (HttpURLConnection) url.openConnection();					
		} catch (Exception e) {
			Log.e("HttpURLConnection","异常："+e.getMessage());
			e.printStackTrace();
		}
		return urlcon;
	}
	// 获取文件长度
	public int getLength(){
		int size = -1;
		Log.e("getLength", "开始");
		if (urlcon == null) {
			Log.e("getLength", "1");
			size = -1;
		}else{   
			Log.e("getLength", "长度："+urlcon.getContentLength());
			// getContentLength is itself -1 when the server sends no usable Content-Length, so -1
			// covers both a missing connection and an unknown size.
			size = urlcon.getContentLength();
		}
		return size;
	}
	// 下载后保存到SD卡上
	public int down2sd(String dir,String filename, downhandler downhandler){
		Log.e("down2sd", "开始");
		Log.e("down2sd", "参数  dir:"+dir+"    filename:"+filename);
		File file = new File(dir);
		try {
			Log.e("down2sd", "步骤：      1 ");
			if (!file.exists()) {
				file.mkdirs();
				Log.e("down2sd", "创建文件夹");
			}
			// filename is appended to dir with no separator added, so dir must already end with
			// one, e.g. "/sdcard/x/" + "a.bin".
			file = new File(dir+filename);
			if (file.exists()) {
				file.delete();
				Log.e("down2sd", "删除文件");
			}
		} catch (Exception e) {
			Log.e("down2sd", "步骤：      1 异常："+e.getMessage());
		}
		
		FileOutputStream fos = null;
		InputStream is = null;
		Log.e("down2sd", "步骤：      2 ");
		try {
			is = urlcon.getInputStream();
			Log.e("down2sd", "步骤：      3 ");
			file.createNewFile();
			Log.e("down2sd", "步骤：      4 ");
			fos = new FileOutputStream(file);
			
			byte[] buf = new byte[4096];
			int len = 0;
			Log.e("down2sd", "读取数据到BUF");
			// Chunks are at most 4096 bytes, and setSize gets each chunk's length rather than a
			// running total, e.g. 4096 then 1200 for a 5296-byte body.
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				downhandler.setSize(len);
			}
			is.close();
			return 1;
		} catch (Exception e) {			
			Log.e("down2sd", "步骤：      2 异常："+e.getMessage());
		}finally{
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * This is a non-static inner class, so instances are created through an enclosing
	 * DownloadByUrl, as in dl.new downhandler(){...}.
	 */
	public abstract class downhandler{
		public abstract void setSize(int s);
	}
}
