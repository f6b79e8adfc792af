package com.ag.common.upload;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.qiniu.android.http.ResponseInfo;

/**
 * key holds the local audio path. A failed fetch is reported to completion as a ResponseInfo
 * carrying the result code. The toast shows only when reportErrors is set.
 */
class AudioTokenCallback implements ZBaseService.ICallBack<String> {
	final ChatUploader owner;
	private final String key;
	
	AudioTokenCallback(ChatUploader chatUploader, String content) {
		this.owner = chatUploader;
		this.key = content;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		if(result.resultCode == 0){
			owner.saveToken(result.data, 2);
			owner.uploadAudioFile(result.data, key);
		} else {
			ResponseInfo info = new ResponseInfo(result.resultCode, null, "Get Token Failure", result.resultMessage);
			owner.completion.complete(null, info, null);
			if(owner.reportErrors){
				owner.showResultError(result);
			}
		}
	}
	

}
