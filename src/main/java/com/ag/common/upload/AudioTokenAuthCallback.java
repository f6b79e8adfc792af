package com.ag.common.upload;

import com.b.a.a.g;
import com.b.a.b.f;

import org.json.JSONObject;

/**
 * On 401 it clears the audio token. The result always goes on to completion.
 */
class AudioTokenAuthCallback implements f {
	final ChatUploader owner;
	
	AudioTokenAuthCallback(ChatUploader chatUploader) {
		this.owner = chatUploader;
	}
	
	@Override
	public void complete(String key, g response, JSONObject resp) {
		if(response.a == 401){
			owner.clearToken(2);
		}
		owner.completion.complete(key, response, resp);
	}
}
