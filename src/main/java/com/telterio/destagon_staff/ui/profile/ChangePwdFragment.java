/*
 * Builds a password-change screen with an old, new and confirm field, and uses the title bar's
 * right-hand text as the submit button. On tap, submit checks the fields in a fixed order and
 * stops at the first failure, showing one toast and focusing that field. Only when every check
 * passes does it send the cached user's phone number with the old and new passwords through
 * UserApi.updatePwd. The callback closes the loading dialog, turns the result code into a message,
 * and leaves the screen on success.
 */
package com.telterio.destagon_staff.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

public class ChangePwdFragment extends BaseTitleFragment {
	private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
	private User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read once when the view is built; submit later takes the phone number for the request
		// from it.
		user = LoginCache.getCurrentUser(hostActivity);
		View v = inflater.inflate(R.layout.change_pwd_fragment, null);
		initViews(v);
		return v;
	}
	
	private void initViews(View v) {
		showBackButton(v);
		setTitleText(getString(R.string.change_pwd),v);
		setTitleRightText(getString(R.string.ensure), v);
		// The right-hand title text is the only trigger for submit.
		v.findViewById(R.id.common_title_right_text).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		oldPwdEdit = (EditText) v.findViewById(R.id.old_pwd_edittext);
		newPwdEdit = (EditText) v.findViewById(R.id.new_pwd_edittext);
		confirmPwdEdit = (EditText)v.findViewById(R.id.affirm_new_pwd_edittext);
	}

	/**
	 * 修改密码
	 */
	final void submit() {
		// Every check compares trimmed text, but the request sends getText() untrimmed, so
		// surrounding spaces pass validation and still reach the server.
		if (oldPwdEdit.getText().toString().trim().equals("")) {
			ToastUtils.showToast(hostActivity, R.string.old_pwd_not_null);
			oldPwdEdit.requestFocus();
		} else if (oldPwdEdit.getText().toString().trim().length() < 6) {
			ToastUtils.showToast(hostActivity, R.string.old_pwd_input_error);
			oldPwdEdit.requestFocus();
		} else if (newPwdEdit.getText().toString().trim().equals("")) {
			ToastUtils.showToast(hostActivity, R.string.new_pwd_not_null);
			newPwdEdit.requestFocus();
		} else if(newPwdEdit.getText().toString().trim().length()<6){
			ToastUtils.showToast(hostActivity, R.string.new_pwd_length_gt_6);
			newPwdEdit.requestFocus();
		} else if(newPwdEdit.getText().toString().trim().equals(oldPwdEdit.getText().toString().trim())){
			ToastUtils.showToast(hostActivity, R.string.new_old_pwd_not_fit);
			newPwdEdit.requestFocus();
		} else if (confirmPwdEdit.getText().toString().trim().equals("")) {
			ToastUtils.showToast(hostActivity, R.string.affirm_pwd_not_null);
			confirmPwdEdit.requestFocus();
		} else if (!confirmPwdEdit.getText().toString().trim().equals(newPwdEdit.getText().toString().trim())) {
			ToastUtils.showToast(hostActivity, R.string.two_password_cannot_match);
			confirmPwdEdit.requestFocus();
		} else {
			// The loading dialog stays up until the callback, which dismisses it first for every
			// result code.
			DialogHelper.showLoading(hostActivity);
			// 完全确定执行修改操作
			UserApi.updatePwd(hostActivity, user.phoneNumber,
					oldPwdEdit.getText().toString(),
					newPwdEdit.getText().toString(),
					new ZBaseService.ICallBack<String>() {

						@Override
						public void onRequestDone(ZResult<String> result) {
							DialogHelper.dismissLoading();
							// Code 0 is success, 2 and 3 are request errors, 4 is a result error
							// and 500 is a server error; any other code is reported as a wrong old
							// password.
							switch (result.resultCode) {
							case 0:
								// 操作成功
								ToastUtils.showToast(hostActivity, R.string.change_success);
								// The reply can arrive after the fragment is detached, so it only
								// navigates back while still attached to an activity.
								if (getActivity() != null) {
									hostActivity.onBackPressed();
								}
								break;
							case 2:
							case 3:
								ToastUtils.showRequestError(hostActivity);
								break;
							case 4:
								ToastUtils.showResultError(hostActivity);
								break;
							case 500:
								ToastUtils.showServerErrorToast(hostActivity);
								break;
							default:
								ToastUtils.showToast(hostActivity, R.string.error_old_pwd);
								break;
							}
						}
					});
		}
	}
}
