package com.ag.common.upload;

import com.ag.server.kg.model.MessageChat;
import com.b.a.a.g;
import com.b.a.b.f;

import org.json.JSONObject;

/**
 * Forwards to onUploadResult, which clears the token on 401 and resends the messages on failure.
 */
class VideoUploadCallback implements f {
	final ChatUploader owner;
	private final MessageChat chat;

	VideoUploadCallback(ChatUploader chatUploader, MessageChat chat) {
		this.owner = chatUploader;
		this.chat = chat;
	}

	@Override
	public void complete(String key, g response,
			JSONObject resp) {
		owner.onUploadResult(key, response, resp, chat);
	}

}
