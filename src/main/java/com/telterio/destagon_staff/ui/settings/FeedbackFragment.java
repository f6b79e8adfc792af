/*
 * Feedback form with a content field, a contact field and a submit button in the title bar. A
 * TextWatcher keeps a character counter in step with the content. Submitting rejects content
 * shorter than 8 characters; otherwise it shows a loading dialog and sends both fields with the
 * current user id through FeedbackApi, and FeedbackCallback clears the form on success.
 */
package com.telterio.destagon_staff.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.request.FeedbackApi;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

public class FeedbackFragment extends BaseTitleFragment implements View.OnClickListener {
	TextView textSizeText;
	EditText contentEdit, contactEdit;
	/**
	 * Only afterTextChanged does any work; the other two callbacks are empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// For 12 characters the counter shows "12/500"; for empty content it shows the hint
			// string. The 500 is only display text.
			String str = contentEdit.getText().toString();
			if (TextUtils.isEmpty(str)) {
				textSizeText.setText(R.string.fb_content_text_size);
			}else {
				textSizeText.setText(str.length()+"/"+"500");
			}
		}
	};
private void initView(View view) {
		showBackButton(view);
		setTitleText(getString(R.string.feedback), view);
		setTitleRightText(getString(R.string.fb_commit), view);
		textSizeText = (TextView) view.findViewById(R.id.fb_text_size);
		contentEdit = (EditText) view.findViewById(R.id.fb_content_et);
		contentEdit.addTextChangedListener(textWatcher);
		contactEdit = (EditText) view.findViewById(R.id.fb_contact_et);
		contactEdit.setSingleLine(true);
		// Only the title's right text gets this listener, so onClick does not check the view id.
		view.findViewById(R.id.common_title_right_text).setOnClickListener(this);
	}

@Override
public void onClick(View v) {
	// The length check alone also rejects empty text; for example, 7 characters show the too-short
	// toast and nothing is sent.
	if (contentEdit.getText().toString().equals("")
			|| contentEdit.getText().toString().length() < 8) {
		ToastUtils.showToast(hostActivity, R.string.fb_commit_failed_too_short);
		return;
	}
	DialogHelper.showLoading(hostActivity);
	FeedbackApi.sendFeedback(hostActivity, LoginCache.getCurrentUserId(hostActivity), contactEdit.getText().toString(), contentEdit.getText().toString(), new FeedbackCallback(this));
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View contentView = inflater.inflate(R.layout.feedback_fragment, container, false);
	initView(contentView);
	// Sets the host activity's window to pan rather than resize when the keyboard opens; the
	// setting stays on that window after this fragment is gone.
	hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	return contentView;
}
}
