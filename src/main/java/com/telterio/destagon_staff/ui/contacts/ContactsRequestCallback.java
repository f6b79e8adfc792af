/*
 * Receives the UserApi lookup for users missing locally. On result 0 it adds them to the
 * fragment's selected users, saves each one to UserTable and sends the share; other codes show an
 * error toast. With more than one selected user the host is closed with result 500.
 */
package com.telterio.destagon_staff.ui.contacts;

import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

class ContactsRequestCallback implements ZBaseService.ICallBack<List<User>> {
	final ContactsFragment fragment;

	ContactsRequestCallback(ContactsFragment contactsFragment) {
		fragment = contactsFragment;
	}

	@Override
	public void onRequestDone(ZResult<List<User>> result) {
		// Stops when the fragment is no longer attached, since the code below needs its host
		// activity.
		if (fragment.getActivity() == null) {
			return;
		}
		DialogHelper.toggleLoading(fragment.hostActivity);
		switch (result.resultCode) {
		case 0:
			fragment.selectedUsers.addAll(result.t);
			for (User user : result.t) {
				new UserTable(fragment.hostActivity).saveUser(user);
			}
			fragment.sendShareMessages(fragment.selectedUsers);
			// A single recipient is left to the chat screen that sendShareMessages may open.
			if (fragment.selectedUsers.size() > 1) {
				fragment.hostActivity.setResult(500);
				fragment.hostActivity.finish();
			}
			break;
		case 2:
		case 3:
			ToastUtils.showToast(fragment.hostActivity, R.string.z_toast_error_timeout);
			break;
		case 4:
			ToastUtils.showToast(fragment.hostActivity, R.string.z_toast_error_no_net);
			break;
		default:
			ToastUtils.showToast(fragment.hostActivity, R.string.request_fail);
			break;
		}
	}

}
