/*
 * Ends the token fetch of an UploadTask. Success caches the picture token and uploads with the
 * task's handler and options. Failure passes the task's handler a ResponseInfo holding the result
 * code; that reaches onTokenUploadResult, which removes the path from progressMap so the batch can
 * still finish.
 */
package com.ag.common.upload;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.qiniu.android.http.ResponseInfo;

class TokenFetchCallback implements ZBaseService.ICallBack<String> {
	final UploadTask owner;

	TokenFetchCallback(UploadTask uploadTask) {
		this.owner = uploadTask;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		if (result.resultCode == 0) {
			owner.owner.saveToken(result.data, 1);
			owner.owner.uploadImageWithCallback(result.data,
					owner.key, owner.listener, owner.options);
		} else {
			ResponseInfo info = new ResponseInfo(result.resultCode, null, "Get Token Failure", result.resultMessage);
			owner.listener.complete(null, info, null);
			if(owner.owner.reportErrors){
				owner.owner.showResultError(result);
			}
		}
	}
}
