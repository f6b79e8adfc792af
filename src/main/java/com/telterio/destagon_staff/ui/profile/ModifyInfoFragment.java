/*
 * Provides one editing screen for a single text value, chosen by the "mode" argument. Modes 1 to
 * 11 edit a field of the cached current user and start from the "str" argument. Mode 12 edits the
 * description of a Kid passed as "kid" and saves it only through KidDao. onCreateView loads user
 * or kid before initViews, which needs them to set the initial text, hint, length limit and title.
 * Tapping complete copies the text into the cached user and into a new User that holds only that
 * field, sends the new User, and on success writes user back to LoginCache and goes back.
 */
package com.telterio.destagon_staff.ui.profile;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.KidDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.UserApi;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

/**
 * 更改信息
 */
public class ModifyInfoFragment extends BaseTitleFragment implements View.OnClickListener{
	private EditText contentEdit;
	/**
	 * Set only in mode 12.
	 */
	private Kid kid;
	/**
	 * Loaded in every mode except 12; in mode 12 it stays null.
	 */
	User user;
	/**
	 * 0 means no valid mode, 1 to 11 select a user field as listed below, and 12 edits the kid
	 * description.
	 */
	private int mode = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		| 0 非法模式
		|1 我的签名
		|2 家庭住址
		|3 职务
		|4 担任部门
		|5 文化程度
		|6 毕业学校
		|7 昵称
		|8 民族
		|9 国籍
		|10 户籍
		|11 工作电话
		*/
		View v = inflater.inflate(R.layout.teacher_modify_info_fragment, null);
		// Bundle.getInt returns 0 when the key is absent, so a missing "mode" sends the user back.
		mode = getArguments().getInt("mode");
		if (mode == 0) {
			hostActivity.onBackPressed();
		}
		// Only one of kid and user is loaded; onClick depends on this, because mode 12 returns
		// before the only use of user.id.
		if(mode==12) {
			kid=(Kid) getArguments().getSerializable("kid");
		}else {
			user = LoginCache.getCurrentUser(hostActivity);
		}
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		showBackButton(v);
		setTitleRightText(getString(R.string.complete), v);
		v.findViewById(R.id.common_title_right_text)
				.setOnClickListener(this);
		contentEdit=(EditText)v.findViewById(R.id.common_edittext);
		// The edit box starts with the kid's description in mode 12 and the caller's "str" value
		// in every other mode.
		if(mode==12) {
			contentEdit.setText(kid.des);
		}else {
			contentEdit.setText(getArguments().getString("str"));			
		}
		String title = "";
		// Each case pairs a hint with the same cap passed to limitLength; for example mode 5
		// allows 10 characters and modes 1 and 2 allow 250. A mode with no case leaves title
		// empty.
		switch (mode) {
		case 1://我的签名
			contentEdit.setHint(R.string.z_hint_maxsize_250);
			contentEdit.setMaxLines(7);
			title = getString(R.string.ti_signature);
			InputUtils.limitLength(contentEdit, hostActivity, 250);
			break;
		case 2://家庭住址
			contentEdit.setHint(R.string.z_hint_maxsize_250);
			contentEdit.setMaxLines(7);
			title = getString(R.string.ti_home_address);
			InputUtils.limitLength(contentEdit, hostActivity, 250);
			break;
		case 3://职务
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.ti_duty);
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 4://担任部门
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.ti_section);
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 5://文化程度
			contentEdit.setHint(R.string.z_hint_maxsize_10);
			title = getString(R.string.ti_education);
			InputUtils.limitLength(contentEdit, hostActivity, 10);
			break;
		case 6://毕业学校
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.ti_school);
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 7://昵称
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.ti_nick_name);
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 8://民族
			contentEdit.setHint(R.string.z_hint_maxsize_10);
			title = getString(R.string.ti_nation);
			InputUtils.limitLength(contentEdit, hostActivity, 10);
			break;
		case 9://国籍
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.ti_nationaltiy);
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 10://户籍
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.ti_census_register);	
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 11://工作电话
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			// Switches the keyboard to phone-number input for the work phone.
			contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			title = getString(R.string.ti_work_telephone);	
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		case 12://宝宝描述
			contentEdit.setHint(R.string.z_hint_maxsize_20);
			title = getString(R.string.mc_kid_des);	
			InputUtils.limitLength(contentEdit, hostActivity, 20);
			break;
		}
		// The title is the "modify" string followed directly by the field name.
		setTitleText(getString(R.string.modify)+title,v);
		// Puts the cursor after the prefilled text so typing appends to it.
		contentEdit.setSelection(contentEdit.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.common_title_right_text:
			// The text is not trimmed, so input made only of spaces passes this check.
			if (contentEdit.getText().toString().equals("")) {
				ToastUtils.showToast(hostActivity, R.string.change_is_null);
			}else {
				// changes carries only the edited field, so the request changes nothing else. user
				// gets the same value so the cache can be updated once the request succeeds.
				User changes = new User();
				switch (mode) {
				case 1:
					user.des = contentEdit.getText().toString();
					changes.des = contentEdit.getText().toString();
					break;
				case 2:
					changes.familyAddress=contentEdit.getText().toString();
					user.familyAddress=contentEdit.getText().toString();
					break;
				case 3:
					changes.jobTitle=contentEdit.getText().toString();
					user.jobTitle=contentEdit.getText().toString();
					break;
				case 5:
					changes.education=contentEdit.getText().toString();
					user.education=contentEdit.getText().toString();
					break;
				case 6:
					changes.university=contentEdit.getText().toString();
					user.university=contentEdit.getText().toString();
					break;
				case 7:
					changes.nickName=contentEdit.getText().toString();
					user.nickName=contentEdit.getText().toString();
					break;
				case 8:
					changes.nation=contentEdit.getText().toString();
					user.nation=contentEdit.getText().toString();
					break;
				case 9:
					changes.country=contentEdit.getText().toString();
					user.country=contentEdit.getText().toString();
					break;
				case 10:
					changes.familyRegister=contentEdit.getText().toString();
					user.familyRegister=contentEdit.getText().toString();
					break;
				case 11:
					changes.workphone=contentEdit.getText().toString();
					user.workphone=contentEdit.getText().toString();
					break;
				// The kid description is saved locally and the screen closes without any network
				// request or loading dialog.
				case 12:
					kid.des=contentEdit.getText().toString();
					new KidDao(hostActivity).updateKidDes(kid);
					hostActivity.onBackPressed();
					return;
				}
				DialogHelper.showLoading(hostActivity,true);
				// user already holds the edit in memory before the reply arrives; only result code
				// 0 writes it to LoginCache.
				UserApi.updateUserInfo(hostActivity, user.id, changes, null, 2,
						new ZBaseService.ICallBack<String>() {

							@Override
							public void onRequestDone(ZResult<String> result) {
								DialogHelper.dismissLoading();
								// This handler has no case for 500, so that code falls to
								// request_fail.
								switch (result.resultCode) {
								case 0:
									LoginCache.cacheUser(hostActivity, user);
									ToastUtils.showToast(hostActivity, R.string.change_success);
									hostActivity.onBackPressed();
									break;
								case 2:
								case 3:
									ToastUtils.showRequestError(hostActivity);
									break;
								case 4:
									ToastUtils.showResultError(hostActivity);
									break;
								default:
									ToastUtils.showToast(hostActivity, R.string.request_fail);
									break;
								}
							}
						});
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard for the edit box whenever the screen pauses.
		InputUtils.hideSoftInput(hostActivity, new View[]{contentEdit});
	}
	
	
}
