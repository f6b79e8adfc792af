/*
 * Handles the reply to a verification-code request from ForgetPwdFragment. On success it stores
 * the returned code in the fragment's verCode and starts the fragment's resend countdown. Other
 * result codes become toasts.
 */
package com.telterio.destagon_staff.ui.login;

import android.text.TextUtils;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher_phone.R;

class GetCodeCallback implements ZBaseService.ICallBack<String> {
	final ForgetPwdFragment fragment;
	
    GetCodeCallback(ForgetPwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onRequestDone(ZResult<String> result) {
        // When the fragment is no longer in an activity, nothing is done, not even dismissing the
        // dialog, because getString and the toasts need one.
        if (fragment.getActivity() != null) {
            DialogHelper.dismissLoading();
            switch (result.resultCode) {
                case 0:
                    // The label shows the full count before the first tick. With maxWait 180 it
                    // reads (180), and one second later the tick changes it to (179).
                    fragment.getCodeButton.setText(fragment.getString(R.string.again_get) + "(" + fragment.countdown + ")");
                    fragment.verCode = result.data;
                    // A success reply without a code starts no countdown, so the user can ask
                    // again at once. verCode stays empty, so next keeps rejecting the input.
                    if (!TextUtils.isEmpty(fragment.verCode)) {
                        fragment.startCountdown();
                        ToastUtils.showToast(fragment.activity, fragment.getString(R.string.get_verification_code) + fragment.getString(R.string.successed));
                    } else {
                        ToastUtils.showToast(fragment.activity, R.string.get_ver_code_error_msg);
                    }
                    break;
                case 2:
                case 3:
                    ToastUtils.showNetworkError(fragment.activity);
                    break;
                case 4:
                    ToastUtils.showNoNetToast(fragment.activity);
                    break;
                // 1017 and 1018 each get their own message, about the number already existing or
                // not being registered.
                case 1017:
                    ToastUtils.showToast(fragment.activity, R.string.error_phone_number_exist);
                    break;
                case 1018:
                    ToastUtils.showToast(fragment.activity, R.string.error_phone_number_not_reg);
                    break;
                default:
                    ToastUtils.showToast(fragment.activity, R.string.get_ver_code_error_msg);
                    break;
            }
        }
    }
}
