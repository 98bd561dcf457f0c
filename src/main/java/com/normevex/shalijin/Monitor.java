/*
 * Runs a background loop that checks once a second whether the ":MessageReminder" process is
 * running and starts MessageReminder when it is not. The loop ends once its own ":Monitor" process
 * is no longer reported as running, or when any exception is thrown. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.normevex.shalijin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/*
 * @function：守护服务，与MessageReminder服务互相守护：MessageReminder进程不在时重新启动它
 */
public class Monitor extends Service {

	private String Process_Name_JB = "com.normevex.shalijin:Monitor";//本进程名称
	private String Process_Name_SH = "com.normevex.shalijin:MessageReminder";//守护进程名称

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {
			@Override
			public void run() {
				try {
					boolean SRisRun = true;
					while (SRisRun) {
						// The own-process check is redone on each pass, so the loop runs at least
						// once, and ending it takes a check that returns false.
						SRisRun = MessageReminder.isProessRunning(Monitor.this, Process_Name_JB);
						if (!MessageReminder.isProessRunning(Monitor.this, Process_Name_SH)) {
							Log.e("Monitor", "重新启动服务：MessageReminder");
							startService(new Intent(Monitor.this, MessageReminder.class));
						}
						// Any exception, including an interrupt during sleep, ends the loop with
						// no log.
						Thread.sleep(1000);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
