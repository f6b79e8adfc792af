/*
 * Binds a video upload to its chat message and sends the finished result to
 * ChatUploader.onUploadResult, which copies the file under the returned key or releases the
 * message.
 */
package com.ag.common.upload;

import com.ag.server.kg.model.MessageChat;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class VideoUploadCallback implements UpCompletionHandler {
	final ChatUploader owner;
	private final MessageChat chat;

	VideoUploadCallback(ChatUploader chatUploader, MessageChat chat) {
		this.owner = chatUploader;
		this.chat = chat;
	}

	@Override
	public void complete(String key, ResponseInfo response,
			JSONObject resp) {
		owner.onUploadResult(key, response, resp, chat);
	}

}
