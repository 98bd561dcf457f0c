/*
 * Keeps the server list fresh in the background while the service runs. On each pass with the
 * network available, it sleeps 3 seconds. It then reloads and caches the list when the list is
 * empty or older than updateListSpan, and waits up to a minute on monitorLock. With no network it
 * only logs and checks again.
 */
package com.renletro.reader;

import android.util.Log;

/**
 * 访问后台网络线程
 */
class NetworkCheckThread extends Thread {
	final ReaderManagerService service;

	public NetworkCheckThread(ReaderManagerService service) {
		this.service = service;
		this.setName("BACKGROUND-NET-CHACK-THREAD");
	}

	@Override
	public void run() {
		try {
			Log.e(ReaderManagerService.tag, "进入管控线程");
			ReaderLogger.writeLog("进入管控线程");
			// Loops while service.stopped is false; setting it true ends the thread after the
			// current wait.
			while (!service.stopped) {
				if (service.isNetWorkEnable(ReaderManagerService.context)) {
					// 休眠3秒
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					Log.d(ReaderManagerService.tag, "管控线程跑起");
					ReaderLogger.writeLog("管控线程跑起");
					// 判断是否需要加载
					if (System.currentTimeMillis() - service.lastCheckTime > service.updateListSpan
							|| service.serverList == null
							|| service.serverList.size() == 0) {
						//获取服务器
						service.getService(false);
						service.saveToCache();
						service.lastCheckTime =  System.currentTimeMillis();
					}
					
					// 休眠1min
					try {
						synchronized (service.monitorLock) {
							// Checking stopped inside the lock skips the wait once a stop has been
							// requested, and a notify on monitorLock cuts the minute short.
							if (!service.stopped) service.monitorLock.wait(60000);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}else{
					ReaderLogger.writeLog("网络不可用");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppLog.log(ReaderManagerService.tag, "退出管控系统");

	}
}
