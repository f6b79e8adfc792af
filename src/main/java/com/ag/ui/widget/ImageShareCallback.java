package com.ag.ui.widget;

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
	private File sourceFile;
	private int scene;

	ImageShareCallback(ChatAlertDialog dialog, File sourceFile, int scene) {
		this.dialog = dialog;
		this.sourceFile = sourceFile;
		this.scene = scene;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		DialogHelper.dismissLoading();
		if (result.resultCode == 0 && result.data != null) {
			WXWebpageObject page = new WXWebpageObject();
			page.webpageUrl = result.data;
			WXMediaMessage msg = new WXMediaMessage(page);
			msg.title = dialog.context.getString(Strings.share_title);
			msg.description = dialog.context.getString(Strings.share_pic_description);
			msg.setThumbImage(dialog.loadThumbnail(sourceFile.getAbsolutePath()));
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = dialog.makeUniqueName("img");
			req.message = msg;
			req.scene = scene == 1 ? 0 : 1;
			dialog.wechatApi.sendReq(req);
		} else {
			ToastUtils.showToast(dialog.context, Strings.share_get_link_fail);
		}
	}
}
