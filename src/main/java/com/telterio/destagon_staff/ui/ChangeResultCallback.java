/*
 * Handles the reply to a change request from TeacherInfoFragment. After closing the loading
 * dialog, code 0 caches the fragment's user, shows a success toast, resets the form and calls the
 * host's onComplete. Codes 2 and 3 show the timeout toast, code 4 the no-network toast, and any
 * other code the generic failure toast.
 */
package com.telterio.destagon_staff.ui;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.telterio.destagon_staff.callback.StateCallbackWithAction;
import com.tomatotown.app.teacher_phone.R;

class ChangeResultCallback implements ZBaseService.ICallBack<String> {
	final TeacherInfoFragment owner;

	ChangeResultCallback(TeacherInfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		// A detached fragment has no activity to show toasts in, so the reply is ignored, and the
		// loading dialog is left as it is.
		if (owner.getActivity() == null) {
			return;
		}
		DialogHelper.dismissLoading();
		switch (result.resultCode) {
		case 0: {
			LoginCache.cacheUser(owner.hostActivity, owner.user);
			ToastUtils.showToast(owner.hostActivity, R.string.change_success);
			owner.resetForm();
			((StateCallbackWithAction) owner.hostActivity).onComplete();

			break;
		}
		case 2:
		case 3: {
			ToastUtils.showTimeoutToast(owner.hostActivity);
			break;
		}
		case 4: {
			ToastUtils.showNoNetToast(owner.hostActivity);
			break;
		}
		default:
			ToastUtils.showToast( owner.hostActivity, R.string.request_fail);
			break;
		}
	}
}
