package com.renletro.card;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.util.AppContext;

/**
 * Drives an IC card's flow on the main thread: message 1 reads the card's applications for the
 * caller to choose from (onList), message 2 has the terminal's kernel go on with the chosen one for the
 * transaction's amount and reports its answer.
 */
public class AppManager {
	private static AppManager instance = null;
	private int currentApp = 0;
	private Handler handler = null;

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void setCurrentApp(int index) {
		currentApp = index;
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					PosEmvCoreManager emv = PosEmvCoreManager.getDefault();
					if (msg.what == 1) {
						ResultNotifier.getInstance().notifyResult(3, emv.EmvGetAppList());
					} else if (msg.what == 2) {
						int ret = emv.EmvSelectApp(currentApp);
						if (ret == 0) {
							ret = emv.EmvTrans(Long.parseLong(AppContext.getInstance().transData.amount));
						}
						QpbocTransaction.notifyKernelResult(ret);
					}
				}
			};
		}
		return handler;
	}
}
