package com.lanmerix.soft.common.utils.loadingDialog;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;

public class LoadingDialogUtil {

	/**
	 * Only one dialog exists at a time. It is reused for its own screen until stopProgressDialog
	 * clears it; another screen gets a new one.
	 */
	public static LoadingDialog progressDialog=null;

	public static void startProgressDialog(Context context) {
		Log.e("lx", "--------Utils-------startProgressDialog--------");
		if (progressDialog == null || ((ContextThemeWrapper) progressDialog.getContext()).getBaseContext() != context) {
			progressDialog = LoadingDialog.createDialog(context);
			progressDialog.setMessage("Loading...");
		}

		progressDialog.show();
	}

	public static void startProgressDialogMessage(Context context,String message) {
		Log.e("lx", "--------Utils-------startProgressDialogMessage--------");
		// The message is applied only when a dialog is created. An existing dialog keeps its
		// earlier text.
		if (progressDialog == null || ((ContextThemeWrapper) progressDialog.getContext()).getBaseContext() != context) {
			progressDialog = LoadingDialog.createDialog(context);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start build a fresh dialog for the new context.
			progressDialog = null;
		}
	}

}
