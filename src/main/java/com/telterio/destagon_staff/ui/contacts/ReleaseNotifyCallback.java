/*
 * Handles the server reply to publishing a class notification from ReleaseNotifyFragment. It
 * closes the loading dialog and then reacts to the result code.
 */
package com.telterio.destagon_staff.ui.contacts;

import com.ag.cache.db.dao.NotificationMsgTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.NotificationMsg;
import com.google.gson.Gson;
import com.tomatotown.app.teacher_phone.R;

class ReleaseNotifyCallback implements ICallBack<NotificationMsg> {
	final ReleaseNotifyFragment fragment;

	ReleaseNotifyCallback(ReleaseNotifyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<NotificationMsg> result) {
		// The dialog is dismissed before the switch, so it closes whatever the outcome.
		DialogHelper.dismissLoading();
		// 0 saves the returned message locally, toasts and closes the screen. 2 and 3 show a
		// network error, 4 no network, and any other code a generic failure.
		switch (result.resultCode) {
		case 0:
			NotificationMsgTable table = new NotificationMsgTable(
					fragment.hostActivity);
			// result.data is parsed as JSON into a NotificationMsg before it is saved to the local
			// notification table.
			NotificationMsg notification = new Gson().fromJson(result.data,
					NotificationMsg.class);
			table.save(notification);
			ToastUtils.showToast(fragment.hostActivity,
					R.string.wk_release_success);
			// The screen closes only on success. On failure the user keeps the text they typed.
			fragment.hostActivity.onBackPressed();
			break;
		case 2:
		case 3:
			ToastUtils.showNetworkError(fragment.hostActivity);
			break;
		case 4:
			ToastUtils.showNoNetToast(fragment.hostActivity);
			break;
		default:
			ToastUtils.showToast(fragment.hostActivity, R.string.request_fail);
			break;
		}

	}

}
