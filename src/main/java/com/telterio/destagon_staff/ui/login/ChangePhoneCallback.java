/*
 * Handles the server's reply to a phone-number change sent by ForgetPwdFragment in its change
 * mode, and reads that fragment's fields directly. On success it writes the new number into the
 * fragment's user, saves it locally and as the remembered login name, then leaves the screen.
 * Every other result code only produces a toast.
 */
package com.telterio.destagon_staff.ui.login;

import com.ag.cache.LoginNameCache;
import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher_phone.R;

class ChangePhoneCallback implements ZBaseService.ICallBack<String> {
	final ForgetPwdFragment fragment;
	
    ChangePhoneCallback(ForgetPwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onRequestDone(ZResult<String> result) {
        // The dialog is dismissed before the switch, so every outcome closes the loading dialog
        // opened before the request.
        DialogHelper.dismissLoading();
        switch (result.resultCode) {
            case 0:
                // fragment.user was loaded by the click handler just before the request was sent.
                // The new number is read again from the input field.
                fragment.user.phoneNumber = fragment.phoneEdit.getText().toString();
                new UserTable(fragment.activity).saveUser(fragment.user);
                LoginNameCache.saveLoginName(fragment.user.phoneNumber, fragment.activity);
                ToastUtils.showToast(fragment.activity, R.string.phone_modify_success);
                fragment.activity.onBackPressed();
                break;
            case 2:
            case 3:
                ToastUtils.showNetworkError(fragment.activity);
                break;
            case 4:
                ToastUtils.showNoNetToast(fragment.activity);
                break;
            // 1381 is reported as a wrong verification code. Any other unlisted code falls to the
            // generic request-failed toast.
            case 1381:
                ToastUtils.showToast(fragment.activity, R.string.error_ver_code);
                break;
            default:
                ToastUtils.showToast(fragment.activity, R.string.request_fail);
                break;
        }
    }
}
