/*
 * Copies a file on whatever thread runs it and reports the outcome as a message code to
 * ChatAlertDialog's handler.
 */
package com.ag.ui.widget;

import android.os.Message;
import android.text.TextUtils;

import com.ag.common.media.FileCopier;

class FileCopyTask implements Runnable {
	final ChatAlertDialog dialog;
	private String sourcePath;
	private String targetPath;

	public FileCopyTask(ChatAlertDialog dialog, String sourcePath, String targetPath) {
		this.dialog = dialog;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}

	@Override
	public void run() {
		try {
			if (!TextUtils.isEmpty(targetPath)) {
				boolean success = FileCopier.copyFile(sourcePath, targetPath);
				if (success) {
					Message message = dialog.handler.obtainMessage();
					message.what = 0;
					message.obj = targetPath;
					dialog.handler.sendMessage(message);
				}
			} else {
				dialog.handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = dialog.handler.obtainMessage();
			message.what = 2;
			message.obj = targetPath;
			dialog.handler.sendMessage(message);
		}
	}
}
