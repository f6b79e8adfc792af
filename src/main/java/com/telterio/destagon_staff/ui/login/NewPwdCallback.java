/*
 * Handles the reply to the forgotten-password reset sent by NewPwdFragment. Success puts a fresh
 * LoginFragment in place as the new root, which clears the back stack so back cannot reach the
 * reset screens. Failures become toasts, and 1381 is shown as a wrong verification code.
 */
package com.telterio.destagon_staff.ui.login;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.telterio.destagon_staff.callback.FragmentChangeListener;
import com.tomatotown.app.teacher_phone.R;

class NewPwdCallback implements ZBaseService.ICallBack<String> {
	final NewPwdFragment fragment;
	
    NewPwdCallback(NewPwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onRequestDone(ZResult<String> result) {
        // Dismissed first, so every outcome closes the dialog opened before the request.
        DialogHelper.dismissLoading();
        switch (result.resultCode) {
            case 0:
                ((FragmentChangeListener) fragment.activity).onFragmentChanged(new LoginFragment(), true);
                break;
            case 2:
            case 3:
                ToastUtils.showNetworkError(fragment.activity);
                break;
            case 4:
                ToastUtils.showNoNetToast(fragment.activity);
                break;
            case 1381:
                ToastUtils.showToast(fragment.activity, R.string.error_ver_code);
                break;
            default:
                // Any code not listed shows the generic reset-failure message.
                ToastUtils.showToast(fragment.activity, R.string.forget_error_msg);
                break;
        }
    }
}
