/*
 * Finishes a successful chat media upload under the returned key. Pictures and videos are copied
 * into the chat picture or video directory under that name, and the audio file in the voice
 * directory is renamed to it. It then frees the content and records content-to-key in UploadTable,
 * so later picture or video uploads of that content send the key directly. Finally it sends every
 * stored message with that content, with content set to the key and uploadSuccess true.
 */
package com.ag.common.upload;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.UploadTable;
import com.ag.common.media.FileCopier;
import com.ag.request.MessageService;
import com.ag.server.kg.model.MessageChat;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ibm.msg.android.service.InterfaceService;

import java.io.File;
import java.util.List;

class MediaSaveTask implements Runnable {
	final ChatUploader owner;
	private String targetName;
	private MessageChat chat;

	public MediaSaveTask(ChatUploader owner, String targetName,
			MessageChat chat) {
		this.owner = owner;
		this.targetName = targetName;
		this.chat = chat;
	}

	public void run() {
		switch (chat.contentType) {
		case 1:
			File dir = StorageUtils
					.getChatPictureDirectory(owner.context);
			String dest = new File(dir, targetName).getAbsolutePath();
			FileCopier.copyFile(chat.content, dest);
			break;

		case 2:
			File fileBefore = new File(
					StorageUtils.getVoiceDirectory(owner.context),
					chat.content);
			File fileAfter = new File(
					StorageUtils.getVoiceDirectory(owner.context),
					targetName);
			// A missing audio file skips the rename, but the messages below are still sent.
			if (fileBefore.exists() && fileBefore.isFile()) {
				fileBefore.renameTo(fileAfter);
			}
			break;

		case 3:
			File dirV = StorageUtils
					.getChatVideoDirectory(owner.context);
			String destV = new File(dirV, targetName).getAbsolutePath();
			FileCopier.copyFile(chat.content, destV);
			break;

		default:
			break;
		}

		// chat.content is never reassigned here, so it still matches the stored rows; only the
		// fetched copies get the key.
		owner.pendingContents.remove(chat.content);
		new UploadTable(owner.context).saveUpload(chat.content, targetName);
		MessageChatDao dao = new MessageChatDao(owner.context);
		List<MessageChat> cs = dao.getMessagesByContent(chat.content);

		if (cs != null && cs.size() > 0) {
			for (MessageChat m : cs) {
				m.content = targetName;
				m.uploadSuccess = true;
				MessageService.sendMessage(owner.context, m, owner.handler,
						InterfaceService.WHAT_SEND);
			}
		}

	}

}
