package com.ag.common.upload;

import com.b.a.a.g;
import com.b.a.b.f;

import org.json.JSONObject;

class UploadTaskCallback implements f {
	final UploadTask owner;

	UploadTaskCallback(UploadTask task) {
		this.owner = task;
	}

	public void complete(String key, g response,
			JSONObject resp) {
		// Passes the local path, so that file's progress entry is removed.
		owner.owner.onTokenUploadResult(key, response, resp, owner.key);
	}
}
