/*
 * Ends the picture token fetch of uploadWithPicToken. Success caches the token and uploads the
 * image at key, a local path. Failure gives completion a ResponseInfo carrying the result code and
 * message, plus a toast when reportErrors is set.
 */
package com.ag.common.upload;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.qiniu.android.http.ResponseInfo;

class PicTokenCallback implements ZBaseService.ICallBack<String> {
	final ChatUploader owner;
	private final String key;

	PicTokenCallback(ChatUploader uploader, String key){
		this.owner = uploader;
		this.key = key;
	}
	
	@Override
	public void onRequestDone(ZResult<String> res) {
		if(res.resultCode == 0){
			owner.saveToken(res.data, 1);
			owner.uploadImage(res.data, key);
		} else {
			ResponseInfo info = new ResponseInfo(res.resultCode, null, "Get Token Failure", res.resultMessage);
			owner.completion.complete(null, info, null);
			if(owner.reportErrors){
				owner.showResultError(res);
			}
		}
	}
}
