/*
 * Picture counterpart of the chat upload callbacks: it keeps the message so
 * ChatUploader.onUploadResult can save the copy and send it, or release it for resending.
 */
package com.ag.common.upload;

import com.ag.server.kg.model.MessageChat;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class PicUploadCallback implements UpCompletionHandler {
	final ChatUploader owner;
	private final MessageChat chat;


	PicUploadCallback(ChatUploader chatUploader, MessageChat chat) {
		this.owner = chatUploader;
		this.chat = chat;
	}

	@Override
	public void complete(String key, ResponseInfo response, JSONObject resp) {
		owner.onUploadResult(key, response, resp, chat);
	}

}
