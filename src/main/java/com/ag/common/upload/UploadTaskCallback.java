/*
 * Passes a batch upload result to onTokenUploadResult with the task's local path, which removes
 * its progress entry and records the key on success.
 */
package com.ag.common.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class UploadTaskCallback implements UpCompletionHandler {
	final UploadTask owner;

	UploadTaskCallback(UploadTask task) {
		this.owner = task;
	}

	public void complete(String key, ResponseInfo response,
			JSONObject resp) {
		owner.owner.onTokenUploadResult(key, response, resp, owner.key);
	}
}
