/*
 * Screen where a staff member writes a notice for their currently selected group and publishes it.
 * A click on the title bar's right text checks the title and description. It then builds a
 * NotificationMsg from the logged-in user and the selected group. NotificationApi sends the
 * message with a ReleaseNotifyCallback, which dismisses the loading dialog shown here.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.request.NotificationApi;
import com.ag.server.kg.model.NotificationMsg;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

public class ReleaseNotifyFragment extends BaseTitleFragment implements OnClickListener {


	private EditText nameInput;
	private EditText descInput;

	private User currentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.release_notify_fragment,
				null);
		bindViews(contentView);
		return contentView;
	}

	private void bindViews(View contentView) {
		// The cached user is read once, at bind time. Its selected group supplies the name shown
		// in the title and, later, the school id.
		currentUser = LoginCache.getCurrentUser(hostActivity);
		showBackButton(contentView);
		setTitleText(getString(R.string.me_releace_class_notify)+"("+User.getSelectGroup(currentUser.groupList, currentUser.selectGroupId).name+")", contentView);
		setTitleRightText(getString(R.string.wk_release), contentView);
		contentView.findViewById(R.id.common_title_right_text).setOnClickListener(this);
		nameInput = (EditText) contentView.findViewById(R.id.notify_name);
		descInput = (EditText) contentView.findViewById(R.id.notify_des);

		// Passes 20 as the limit for the title field and 500 for the description field.
		InputUtils.limitLength(nameInput, hostActivity, 20);
		InputUtils.limitLength(descInput, hostActivity, 500);
		hostActivity.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(nameInput.getText().toString())) {
			ToastUtils.showToast(hostActivity, R.string.na_commit_failed_null);
			return;
		} else if (descInput.getText().toString().length() < 8) {
			ToastUtils.showToast(hostActivity, R.string.na_commit_failed_too_short);
			return;
		}
		

		DialogHelper.showLoading(hostActivity, true);

		// The user is fetched again here for the sender fields. The school id still comes from
		// currentUser, captured at bind time.
		User user = LoginCache.getCurrentUser(hostActivity);
		NotificationMsg msg = new NotificationMsg();
		msg.content = descInput.getText().toString();
		msg.senderName = user.name;
		msg.schoolId = User.getSelectGroup(currentUser.groupList, currentUser.selectGroupId).schoolId;
		msg.createrId = user.id;
		msg.type = 1;
		msg.title = nameInput.getText().toString();
		// The receiver is the user's selected group id, the same group named in the title.
		msg.receiverId = user.selectGroupId;
		NotificationApi.createNotificationMsg(hostActivity,
				msg, new ReleaseNotifyCallback(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard for both fields whenever the screen is paused.
		InputUtils.hideSoftInput(hostActivity, nameInput, descInput);
	}

}
