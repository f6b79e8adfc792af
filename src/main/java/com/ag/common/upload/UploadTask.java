/*
 * Runnable for one batch picture path, submitted by queueUploads. It uploads with the cached
 * picture token, or fetches one without retry through TokenFetchCallback. Either way,
 * UploadProgressListener feeds progressMap and UploadTaskCallback gets the result; the fields are
 * package-visible for those callbacks.
 */
package com.ag.common.upload;

import android.text.TextUtils;

import com.ag.request.ThirdJarApi;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

class UploadTask implements Runnable {
	final ChatUploader owner;

	String key;
	UpCompletionHandler listener;
	UploadOptions options;

	public UploadTask(ChatUploader owner, String key) {
		this.owner = owner;
		this.key = key;
		this.listener = new UploadTaskCallback(this);
		this.options = new UploadOptions(null, null,
				false, new UploadProgressListener(this), null);
	}

	public void run() {
		String token = owner.getValidToken(1);
		if (!TextUtils.isEmpty(token)) {
			owner.uploadImageWithCallback(token, key, listener,
					options);
		} else {
			ThirdJarApi.getUploadTokenNoRetry(owner.context, 1,
					new TokenFetchCallback(this));
		}
	}

}
