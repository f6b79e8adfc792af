/*
 * Ends an uploadImage upload. A 401 clears the saved picture token so the next call fetches a new
 * one; then completion receives the result unchanged.
 */
package com.ag.common.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class PicTokenAuthCallback implements UpCompletionHandler {
	final ChatUploader owner;

	
	PicTokenAuthCallback(ChatUploader chatUploader) {
		this.owner = chatUploader;
	}

	@Override
	public void complete(String key, ResponseInfo response,
			JSONObject resp) {
		if(response.statusCode == 401){
			owner.clearToken(1);
		}
		owner.completion.complete(key, response, resp);
	}

}
