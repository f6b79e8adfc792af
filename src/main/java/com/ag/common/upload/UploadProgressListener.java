/*
 * Stores each reported fraction in progressMap under the task's local path, ignoring the key
 * argument.
 */
package com.ag.common.upload;

import com.qiniu.android.storage.UpProgressHandler;

class UploadProgressListener implements UpProgressHandler {
	final UploadTask owner;

	UploadProgressListener(UploadTask task) {
		this.owner = task;
	}

	public void progress(String key, double percentage) {
		owner.owner.putProgress(this.owner.key, percentage);
	}
}
