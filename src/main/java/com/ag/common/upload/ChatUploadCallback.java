/*
 * Continues ChatUploader.upload once a token request returns. A failed fetch goes to
 * resendPending, which frees the content and posts every stored message with it using result code
 * 1.
 */
package com.ag.common.upload;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.MessageChat;

class ChatUploadCallback implements ZBaseService.ICallBack<String> {
	final ChatUploader owner;
	private final MessageChat chat;

	ChatUploadCallback(ChatUploader chatUploader, MessageChat chat) {
		this.owner = chatUploader;
		this.chat = chat;
	}

	@Override
	public void onRequestDone(ZResult<String> res) {
		if (res.resultCode == 0) {
			// save token and upload media file
			owner.saveToken(res.data, chat.contentType);
			owner.uploadMedia(res.data, chat);
		} else {
			owner.resendPending(chat);
		}
	}
}
