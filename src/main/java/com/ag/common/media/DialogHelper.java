/*
 * Keeps at most one app-wide loading dialog in a static field, so show, check and dismiss calls
 * from any screen act on the same dialog. Each method swallows its exceptions and only prints
 * them.
 */
package com.ag.common.media;

import android.content.Context;

import com.ag.ui.widget.LoadingDialog;
import com.telterio.resource.Strings;

public class DialogHelper {

	private static LoadingDialog loadingDialog;

	public static void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				// Clearing the reference makes isLoading report false at once and releases the
				// dialog and its context.
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showLoading(Context context) {
		try {
			// A dialog that exists but is no longer showing is replaced with a new one, not
			// reused.
			if (!isLoading()) {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.setMessage(Strings.z_progress_loading);
				loadingDialog.disableCanceledOnTouchOutside();
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showLoading(Context context, boolean isCancel) {
		try {
			if (!isLoading()) {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.setMessage(Strings.z_progress_loading);
				loadingDialog.disableCanceledOnTouchOutside();
				// Touch-outside cancelling is disabled either way; a true isCancel also calls
				// disableCancel.
				if (isCancel) {
					loadingDialog.disableCancel();
				}
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isLoading() {
		boolean isLoading = false;
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				isLoading = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLoading;
	}

	/**
	 * Shows the loading dialog when it is hidden and dismisses it when it is showing.
	 */
	public static void toggleLoading(Context context) {
		if (isLoading()) {
			dismissLoading();
		} else {
			showLoading(context);
		}
	}
}
