package com.renletro.card;

import android.content.Intent;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.model.OnlineResult;
import com.renletro.params.TransParams;
import com.renletro.util.AppContext;

/**
 * Runs a contactless card through the terminal's qPBOC kernel, for the transaction's amount.
 */
public class QpbocTransaction {
	private static QpbocTransaction instance = null;
	private AppContext app;
	private long amount = 0;

	public static QpbocTransaction getInstance() {
		if (instance == null) {
			instance = new QpbocTransaction();
		}
		return instance;
	}

	public void setApp(AppContext app) {
		this.app = app;
	}

	/**
	 * The simple flow; 0 when the card asks to go online.
	 */
	public int doQpbocTransSimple() {
		return PosEmvCoreManager.getDefault().QPbocTrans(Long.parseLong(app.transData.amount));
	}

	public void doPreProc(TransParams params) {
		amount = params.getAmount();
	}

	/**
	 * The flow after pre-processing reports its own result: online (5), or the kernel's error.
	 */
	public void doQpbocFlowWithoutHandler() {
		notifyKernelResult(PosEmvCoreManager.getDefault().QPbocTrans(amount));
	}

	/**
	 * The kernel's answer for a transaction (contactless, or an IC card's chosen application): online (5) when it
	 * is 0, else its error code.
	 */
	static void notifyKernelResult(int ret) {
		if (ret == 0) {
			ResultNotifier.getInstance().notifyResult(5, new OnlineResult(new Intent()).toIntent());
		} else {
			Intent intent = new Intent();
			intent.putExtra("state", "PBOC");
			intent.putExtra("code", ret);
			ResultNotifier.getInstance().notifyResult(0, intent);
		}
	}
}
