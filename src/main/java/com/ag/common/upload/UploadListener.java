package com.ag.common.upload;

/**
 * onBatchDone can receive an empty array when no file of the batch succeeded.
 */
public interface UploadListener {

	/**
	 * Called when a batch of files begin to upload
	 */
	void onBatchStart();

	/**
	 * Called when a batch of files are done uploading.
	 * 
	 * @param keys
	 *            A list of keys.
	 */
	void onBatchDone(String[] keys);
}
