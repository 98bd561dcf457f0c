/*
 * Offers a process-wide facade whose calls all forward to the ReaderManagerService singleton. The
 * two init methods return this so access and host settings can be chained, and upload locates one
 * day's log file before handing it to the service.
 */
package com.renletro.reader;

import java.io.File;

/**
 * 读卡管理类
 * 
 */
public class ReaderManager {
	/**
	 * Created lazily on the first getManager call.
	 */
	private static ReaderManager instance;
	public static final int REP_SUCCESS_SERVICE = 0;// 验证成功
	public static final int REP_VALIDATION_FAILURE = -2;
	public static final int REP_CONNECT_FAILURE = -1;
	public static final int REP_NO_AVAILABLE_SERVICE = -3;

	public int getService() {
		return ReaderManagerService.getManager().getService();
	}

	private ReaderManager() {
	};

	public static ReaderManager getManager() {
		if (instance == null) {
			instance = new ReaderManager();
		}
		return instance;
	}

	public ReaderManager intManagerAccess(String accessAccount, String accessPassword) {
		ReaderManagerService.getManager().intManagerAccess(accessAccount, accessPassword);
		return this;
	}

	public ReaderManager intManagerHost(String host, int port) {
		ReaderManagerService.getManager().intManagerHost(host, port);
		return this;
	}

	/**
	 * REP_UPLOAD_FILE_NOT_EXISTS is returned by this class; other upload results come from the
	 * service.
	 */
	public static final int REP_UPLOAD_NO_SERVICE = -1;
	public static final int REP_UPLOAD_CONN_FAILURE = -2;
	public static final int REP_UPLOAD_ERROR = -3;
	public static final int REP_UPLOAD_SUCESS = 0;
	public static final int REP_UPLOAD_NOT_ALLOWED = -4;
	public static final int REP_UPLOAD_RECEIVE_FAILURE = -5;
	public static final int REP_UPLOAD_FILE_NOT_EXISTS = -6;
	/**
	 * 上传日志
	 * 
	 * @param datename
	 *            日志文件名中的日期
	 */
	public int upload(String datename) {
		 // Looks in a fixed logs folder under the logger's storage directory for the file named by
		 // the given date text; a missing file returns -6 without contacting the service.
		 File logDir=new File(ReaderLogger.getStorageDir()+File.separator+"sunrise"+File.separator+"btreader"+File.separator+"logs");
		 String filename="btreader_log-"+datename+".txt";
		 //logs
		 File logFile=new File(logDir, filename);
		 if(!logFile.exists()){
				return REP_UPLOAD_FILE_NOT_EXISTS;
		 }
		return ReaderManagerService.getManager().upload(logFile);
	}

}
