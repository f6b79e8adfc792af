/*
 * UploadListener that ignores both batch events, for callers needing none.
 */
package com.ag.common.upload;

public class NoOpUploadListener implements UploadListener {

	@Override
	public void onBatchStart() {

	}

	@Override
	public void onBatchDone(String[] keys) {

	}

}
