/*
 * Handles the reply to the password check that TeacherInfoFragment sends through UserApi.checkPwd
 * before a phone change. It reads the owner's dialog, errorText and hostActivity, so showPwdDialog
 * must have run before the request was sent. A result either leaves the dialog for the next page
 * or writes an error into the dialog's error line.
 */
package com.telterio.destagon_staff.ui;

import android.os.Bundle;

import com.ag.common.media.DialogHelper;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.telterio.destagon_staff.callback.StateCallback;
import com.tomatotown.app.teacher_phone.R;

/**
 * Handles the password check before a phone change. Unlike the other callbacks, it does not
 * check whether the fragment is still attached.
 */
class PasswordCheckCallback implements ZBaseService.ICallBack<String> {
	final TeacherInfoFragment owner;

	PasswordCheckCallback(TeacherInfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
	    // The loading shown before checkPwd is taken down first, whatever the result code.
	    DialogHelper.dismissLoading();
		switch (result.resultCode){
		case 0:
			// Success closes the owner's dialog, then moves to state 104 with model 1.
			owner.dialog.dismiss();
			// The host activity is cast to StateCallback, so it must implement that interface or
			// the cast throws.
			Bundle bundle = new Bundle();
			bundle.putInt("model", 1);
			
			((StateCallback) owner.hostActivity).onStateChanged(bundle,104, true, false);
			break;
		// Codes 2 and 3 both show the timeout message.
		case 2:
		case 3:
			owner.errorText.setText(R.string.z_toast_error_timeout);
		break;
		case 4:
			owner.errorText.setText(R.string.z_toast_error_no_net);
		break;
		// The position of default does not matter. Code 500 still reaches its own case, and every
		// other unlisted code is read as wrong input.
		default:
			owner.errorText.setText(R.string.account_pwd_input_error);
			
			break;
		case 500:
			owner.errorText.setText(R.string.z_toast_error_server_error);
			break;
		}
	}
}
