/*
 * Form for starting an activity or a temporary class. The model argument picks the wording and the
 * group type. onClick validates the title and description, builds an EnrollInfo with a new Group
 * from the cached user, and sends it with CreateActivityCallback, which closes the screen on
 * success.
 */
package com.telterio.destagon_staff.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.request.EnrollService;
import com.ag.cache.LoginCache;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

public class CreateActivityFragment extends BaseTitleFragment implements
		View.OnClickListener {
	private EditText titleEdit;
	private EditText desEdit;
	/**
	 * 1 means activity; any other non-zero value means temporary class; 0 never reaches initView.
	 */
	private int model;

	private void initView(View view) {
		showBackButton(view);
		setTitleText(getString(R.string.na_launch_activity), view);
		titleEdit = (EditText) view.findViewById(R.id.activity_title);
		desEdit = (EditText) view.findViewById(R.id.activity_des);
		if (model == 1) {
			((TextView) view.findViewById(R.id.commo_title_text))
					.setText(R.string.na_launch_activity);
			titleEdit.setHint(R.string.na_activity_name_hint);
			desEdit.setHint(R.string.na_activity_des_hint);
		} else {
			((TextView) view.findViewById(R.id.commo_title_text))
					.setText(R.string.na_launch_temp_class);
			titleEdit.setHint(R.string.na_class_name_hint);
			desEdit.setHint(R.string.na_class_des_hint);
		}

		setTitleRightText(getString(R.string.ensure), view);
		view.findViewById(R.id.common_title_right_text).setOnClickListener(this);

		// 限制长度
		InputUtils.limitLength(titleEdit, hostActivity, 20);
		InputUtils.limitLength(desEdit, hostActivity, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right_text:
			// A blank title is rejected, but whitespace alone passes since the text is not
			// trimmed.
			if (titleEdit.getText().toString().equals("")) {
				ToastUtils.showToast(hostActivity, R.string.na_commit_failed_null);
				return;
			}
			// The description must be at least 8 characters; with the 500 limit set in initView it
			// ranges from 8 to 500.
			if (desEdit.getText().toString().length() < 8) {
				ToastUtils.showToast(hostActivity, R.string.na_commit_failed_too_short);
				return;
			}
			User user = LoginCache.getCurrentUser(hostActivity);
			// CreateActivityCallback dismisses this loading dialog when the reply arrives.
			DialogHelper.showLoading(hostActivity, true);
			final EnrollInfo info = new EnrollInfo();
			info.groupId = LoginCache.getCurrentUser(hostActivity).selectGroupId;
			info.content = desEdit.getText().toString();
			info.status = 1;
			// School id comes from the user's selected group, looked up by selectGroupId.
			info.schoolId = User.getSelectGroup(user.groupList,
					user.selectGroupId).schoolId;
			info.creatorName = LoginCache.getCurrentUser(hostActivity).name;
			Group group = new Group();
			group.name = titleEdit.getText().toString();
			group.createrType = 1;
			group.createrId = LoginCache.getCurrentUserId(hostActivity);
			group.startDate = System.currentTimeMillis();
			group.mainTeacherId = LoginCache.getCurrentUserId(hostActivity);
			group.type = model == 1 ? Group.GroupType.ACTIVITY : Group.GroupType.TEMP_CLASS;
			group.schoolId = info.schoolId;
			// info.content keeps the full description while group.des keeps at most its first 100
			// characters, e.g. a 350-character text gives a 350-character content and a
			// 100-character des.
			if (desEdit.getText().toString().length() > 100) {
				group.des = desEdit.getText().toString().substring(0, 100);
			} else {
				group.des = desEdit.getText().toString();
			}
			info.group = group;
			EnrollService.createEnrollInfo(hostActivity, info,
					new CreateActivityCallback(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.create_activity_fragment, null);
		// A missing argument or model 0 backs out and returns the inflated view unfilled, with no
		// listeners.
		if (getArguments() == null || getArguments().getInt("model") == 0) {
			hostActivity.onBackPressed();
			return view;
		}
		model = getArguments().getInt("model");
		initView(view);
		return view;
	}

}
