/*
 * Handles the server's enrollment list for a NotifyFragment. After closing the loading dialog,
 * code 0 saves each enrollment to the local database, gives it its group from the group table,
 * replaces the fragment's allEnrolls with the list and redraws the current tab. Codes 2 and 3 show
 * the timeout toast, code 4 the no-network toast, and any other code the generic failure toast.
 */
package com.telterio.destagon_staff.ui;

import com.ag.cache.db.dao.EnrollInfoDao;
import com.ag.cache.db.dao.GroupDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.EnrollInfo;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

class EnrollLoadCallback implements ZBaseService.ICallBack<List<EnrollInfo>> {

	final NotifyFragment fragment;

	EnrollLoadCallback(NotifyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<List<EnrollInfo>> result) {
		if (fragment.getActivity() == null) {
			return;
		}
		DialogHelper.dismissLoading();
		switch (result.resultCode) {
		case 0: {
			// cache each enrollment and attach its group
			for (EnrollInfo enroll : result.t) {
				new EnrollInfoDao(fragment.hostActivity).save(enroll);
				enroll.group = new GroupDao(fragment.hostActivity).getGroup(enroll.groupId);
			}
			fragment.allEnrolls = result.t;
			if (fragment.hostActivity != null) {
				// A selectedTab of 0 means no tab has been shown yet, so the activity tab (1) is
				// shown first.
				fragment.showTab((fragment.selectedTab == 0) ? 1
						: fragment.selectedTab);
			}
			break;
		}
		case 2:
		case 3: {
			ToastUtils.showTimeoutToast(fragment.hostActivity);
			break;
		}
		case 4: {
			ToastUtils.showNoNetToast(fragment.hostActivity);
			break;
		}
		default: {
			ToastUtils
					.showToast(fragment.hostActivity, R.string.request_fail);
			break;
		}
		}
	}
}
