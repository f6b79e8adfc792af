/*
 * Handles the result of sending feedback. It closes the loading dialog, then on success clears
 * both input fields and shows the server's message; any other code gets a toast chosen by result
 * code. Nothing is done if the fragment is already detached.
 */
package com.telterio.destagon_staff.ui.settings;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher_phone.R;

class FeedbackCallback implements ZBaseService.ICallBack<String> {
final FeedbackFragment fragment;

FeedbackCallback(FeedbackFragment feedbackFragment) {
	this.fragment = feedbackFragment;
}

@Override
public void onRequestDone(ZResult<String> result) {
	if (fragment.getActivity() == null) {
		return;
	}
	DialogHelper.dismissLoading();
	switch (result.resultCode) {
	case 0:
		// Clearing the content also fires the fragment's TextWatcher, which puts the counter back
		// to its hint text.
		fragment.contentEdit.setText("");
		fragment.contactEdit.setText("");
		ToastUtils.showToast(fragment.hostActivity, result.resultMessage);
		break;
	case 2:
	case 3:
		ToastUtils.showRequestError(fragment.hostActivity);
		break;
	case 4:
		ToastUtils.showNoNetToast(fragment.hostActivity);
		break;
	default:
		ToastUtils.showToast(fragment.hostActivity,
				R.string.request_fail);
		break;
	}
}
}
