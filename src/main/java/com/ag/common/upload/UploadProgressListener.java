package com.ag.common.upload;

import com.b.a.b.g;

class UploadProgressListener implements g {
	final UploadTask owner;

	UploadProgressListener(UploadTask task) {
		this.owner = task;
	}

	public void a(String key, double percentage) {
		// Keyed by the local path, not by the key argument.
		owner.owner.putProgress(this.owner.key, percentage);
	}
}
