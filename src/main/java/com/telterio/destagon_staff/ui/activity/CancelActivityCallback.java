/*
 * Handles the server reply to deleting a group. On success it drops the group from the cached
 * user, deletes the local enrolment and recent chat for it, shows the server message and closes
 * the host activity with result 200; other codes only show a toast.
 */
package com.telterio.destagon_staff.ui.activity;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.EnrollInfoDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

class CancelActivityCallback implements ICallBack<String> {
	final ApplyActivityFragment fragment;

	CancelActivityCallback(ApplyActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> requestResult) {
		// Runs first so the loading dialog from CancelActivityListener closes on every result
		// code.
		DialogHelper.dismissLoading();
		switch (requestResult.resultCode) {
		case 0:
			User user = LoginCache
					.getCurrentUser(fragment.hostActivity);
			for (Group group : user.groupList) {
				if (group.id == fragment.enrollInfo.groupId) {
					user.groupList.remove(group);
					// Breaking right after the removal keeps the for-each loop from continuing
					// over a list it has just changed, which would throw
					// ConcurrentModificationException.
					break;
				}
			}
			LoginCache.cacheUser(fragment.hostActivity,
					user);
			new EnrollInfoDao(fragment.hostActivity).remove(
					fragment.enrollInfo.id,fragment.enrollInfo.groupId);
			
			new LatelyChatDao(fragment.getActivity()).deleteChat(fragment.enrollInfo.groupId,null);
			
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
			ToastUtils.showToast(fragment.hostActivity, R.string.request_fail);
			break;
		}
	}
}
