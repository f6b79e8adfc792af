/*
 * On the link reply, closes the loading dialog, then either builds a WeChat web-page message with
 * a title, description and thumbnail and sends it through the dialog's WeChat API, or toasts that
 * the link could not be got. Subclasses change only the thumbnail by overriding thumbnail(); the
 * description text and transaction prefix come in through the constructor.
 */
package com.ag.ui.widget;

import android.graphics.Bitmap;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.telterio.resource.Strings;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

/**
 * Gets the shareable link of a chat picture from copyFile and sends it to WeChat with a thumbnail
 * of the local file. scene is the dialog item: 1 to a friend, 2 to the timeline.
 */
class ImageShareCallback implements ZBaseService.ICallBack<String> {
	final ChatAlertDialog dialog;
	final File sourceFile;
	private int scene;
	/**
	 * A string resource id, resolved with the dialog's context when the message is built.
	 */
	private int description;
	/**
	 * Prefix of the request's transaction name, which the dialog makes unique.
	 */
	private String kind;

	ImageShareCallback(ChatAlertDialog dialog, File sourceFile, int scene) {
		this(dialog, sourceFile, scene, Strings.share_pic_description, "img");
	}

	ImageShareCallback(ChatAlertDialog dialog, File sourceFile, int scene, int description, String kind) {
		this.dialog = dialog;
		this.sourceFile = sourceFile;
		this.scene = scene;
		this.description = description;
		this.kind = kind;
	}

	Bitmap thumbnail() {
		return dialog.loadThumbnail(sourceFile.getAbsolutePath());
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		// Dismissed first so the loading dialog closes on both success and failure.
		DialogHelper.dismissLoading();
		// Both a zero code and a link are needed; code 0 with no link falls to the failure toast.
		if (result.resultCode == 0 && result.data != null) {
			WXWebpageObject page = new WXWebpageObject();
			page.webpageUrl = result.data;
			WXMediaMessage msg = new WXMediaMessage(page);
			msg.title = dialog.context.getString(Strings.share_title);
			msg.description = dialog.context.getString(description);
			msg.setThumbImage(thumbnail());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = dialog.makeUniqueName(kind);
			req.message = msg;
			// Dialog item 1 maps to scene 0 and every other value to scene 1; in the WeChat SDK, 0
			// is a chat session and 1 the timeline.
			req.scene = scene == 1 ? 0 : 1;
			dialog.wechatApi.sendReq(req);
		} else {
			ToastUtils.showToast(dialog.context, Strings.share_get_link_fail);
		}
	}
}
