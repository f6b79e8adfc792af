/*
 * Handles the server reply to creating an activity or temporary class. On success the returned
 * EnrollInfo is saved, its group is added to the cached user and to GroupUserDao under the user's
 * id, and the host activity closes with result 200. Other codes only show a toast, so the form
 * stays open for another try.
 */
package com.telterio.destagon_staff.ui.activity;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.EnrollInfoDao;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

class CreateActivityCallback implements ICallBack<EnrollInfo> {
	final CreateActivityFragment fragment;

	CreateActivityCallback(CreateActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<EnrollInfo> requestResult) {
		// Dismissed before the switch so no result code leaves the loading dialog open.
		DialogHelper.dismissLoading();
		switch (requestResult.resultCode) {
		case 0:
			new EnrollInfoDao(fragment.hostActivity).save(requestResult.t);
			User user = LoginCache.getCurrentUser(fragment.hostActivity);
			user.groupList.add(requestResult.t.group);
			LoginCache.cacheUser(fragment.hostActivity, user);
			new GroupUserDao(fragment.hostActivity).saveGroups(user.id,
					user.groupList);
			ToastUtils.showToast(fragment.hostActivity,
					requestResult.resultMessage);
			fragment.hostActivity.setResult(200);
			fragment.hostActivity.finish();
			break;
		case 2:
		case 3:
			ToastUtils.showFailToast(fragment.hostActivity);
			break;
		case 4:
			ToastUtils.showErrorToast(fragment.hostActivity);
			break;
		default:
			ToastUtils.showToast(fragment.hostActivity,
					R.string.na_create_fail);
			break;
		}
	}
}
