package com.ag.common.upload;

import com.b.a.a.g;
import com.b.a.b.f;

import org.json.JSONObject;

/**
 * On 401 it clears the picture token. The result always goes on to completion.
 */
class PicTokenAuthCallback implements f {
	final ChatUploader owner;

	
	PicTokenAuthCallback(ChatUploader chatUploader) {
		this.owner = chatUploader;
	}

	@Override
	public void complete(String key, g response,
			JSONObject resp) {
		if(response.a == 401){
			owner.clearToken(1);
		}
		owner.completion.complete(key, response, resp);
	}

}
