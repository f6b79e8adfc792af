/*
 * Turns FileCopyTask's result codes into toasts on the handler's thread, and on success starts a
 * media-scanner connection whose client is the dialog.
 */
package com.ag.ui.widget;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;

import com.ag.common.media.ToastUtils;
import com.telterio.resource.Strings;

/**
 * Receives FileCopyTask's results on the dialog's thread: 0 copied (obj is the target path, which
 * is then handed to the media scanner), 1 no target path, 2 the copy failed.
 */
class CopyResultHandler extends Handler {
	final ChatAlertDialog dialog;

	CopyResultHandler(ChatAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ToastUtils.showToast(dialog.context, Strings.z_toast_file_save_success);
			// The connection is stored on the dialog, which is passed in as its client and so
			// receives the scanner's connection callback.
			dialog.mediaScanner = new MediaScannerConnection(dialog.context, dialog);
			dialog.mediaScanner.connect();
			break;
		case 1:
			ToastUtils.showToast(dialog.context, Strings.z_toast_no_sd_card);
			break;
		case 2:
			ToastUtils.showToast(dialog.context, Strings.z_toast_file_save_fail);
			break;
		default:
			break;
		}
	}
}
