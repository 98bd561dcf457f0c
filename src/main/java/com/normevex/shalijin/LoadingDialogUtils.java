/*
 * Shows a non-cancelable dialog whose content is the inflated dialog_loading TextView with the
 * given message, and dismisses it later only if it is still showing.
 */
package com.normevex.shalijin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * The modal wait dialog (layout dialog_loading) shown while images download.
 */
public class LoadingDialogUtils {

	//打开等待
	public static Dialog createLoadingDialog(Context context, String msg) {
		// The layout's root view must be a TextView, or this cast throws.
		TextView tipTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context);
		// Back and outside touches don't close it, so each caller must pair it with closeDialog.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(tipTextView);
		loadingDialog.show();
		return loadingDialog;
	}

	//关闭等待：任何线程都可调用，dismiss 会交给对话框的线程；null 或已关闭的对话框不做处理
	public static void closeDialog(Dialog loadingDialog) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
