/*
 * Carries the chat message of an audio upload so that ChatUploader.onUploadResult can either save
 * the file under the returned key and send the message, or release it for resending.
 */
package com.ag.common.upload;

import com.ag.server.kg.model.MessageChat;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

// 上传音频到云盘的callback。
class AudioUploadCallback implements UpCompletionHandler {
	final ChatUploader owner;
	private final MessageChat chat;

	// 创建回调的构造函数。
	AudioUploadCallback(ChatUploader chatUploader, MessageChat chat) {
		this.owner = chatUploader;
		this.chat = chat;
	}

	// 云端上传闭包函数。
	@Override
	public void complete(String key, ResponseInfo response,
			JSONObject resp) {
		owner.onUploadResult(key, response, resp, chat);
	}

}
