/*
 * Handles the server reply to finishing an enrolment. On success it sets the local copy's status
 * to 2, saves it, goes back and shows the server message, while other codes only toast.
 */
package com.telterio.destagon_staff.ui.activity;

import com.ag.cache.db.dao.EnrollInfoDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher_phone.R;

class FinishApplyCallback implements ICallBack<String> {
	final ApplyActivityFragment fragment;

	FinishApplyCallback(ApplyActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> requestResult) {
		DialogHelper.dismissLoading();
		switch (requestResult.resultCode) {
		case 0:
			// The local record changes only after the server accepts, so a failed request leaves
			// it unchanged.
			fragment.enrollInfo.status = 2;
			new EnrollInfoDao(fragment.hostActivity)
					.save(fragment.enrollInfo);
			fragment.hostActivity.onBackPressed();
			ToastUtils.showToast(fragment.hostActivity,
					requestResult.resultMessage);
			break;
		case 2:
		case 3:
			ToastUtils.showFailToast(fragment.hostActivity);
			break;
		case 4:
			ToastUtils.showErrorToast(fragment.hostActivity);
			break;
		default:
			ToastUtils.showToast(fragment.hostActivity,
					R.string.request_fail);
			break;
		}
	}
}
