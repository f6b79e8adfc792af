/*
 * Handles the group-kids reply started by HomeContactFragment.loadKids. On success it records
 * today's start as the kids refresh time, copies today's marks from locally saved attendance Work
 * rows onto the returned kids, stores them in the group cache, fills missing service lists on the
 * selected kids and refreshes the adapter. Failures only show a toast.
 */
package com.telterio.destagon_staff.ui;

import com.ag.cache.FreshTimeCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.util.List;

class KidsRequestCallback implements
		ZBaseService.ICallBack<List<Kid>> {

	final HomeContactFragment fragment;

	KidsRequestCallback(HomeContactFragment homeContactFragment) {
		fragment = homeContactFragment;
	}

	@Override
	public void onRequestDone(ZResult<List<Kid>> response) {
		// Returns before dismissing the loading dialog once the fragment has no activity.
		if (fragment.getActivity() == null)
			return;

		DialogHelper.dismissLoading();
		switch (response.resultCode) {
		case 0:
			try {
				FreshTimeCache.saveFreshTime(fragment.hostActivity, "kids",
						DateUtils.getDayStartMillis(System.currentTimeMillis()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 获取当日儿童mark状态后更新到儿童列表
			List<Work> works = new WorkTable(fragment.hostActivity).listWorks(Work.TYPE_ATTENDANCE,
					fragment.user.selectGroupId);

			// Only works created on today's date count, and each one's requestParam is parsed as a
			// JSON list of Attendance. A kid whose id equals an attendance userId takes that mark,
			// so when several records match, the last one read wins.
			for (Work w : works) {
				try {
					if (!DateUtils.isDifferentDay(
							DateUtils.getDayStartMillis(w.createTime),
							DateUtils.getDayStartMillis(System.currentTimeMillis()))) {
						List<Attendance> attds = JsonUtils.fromJson(
								w.requestParam,
								new AttendanceListToken(this));
						for (Attendance attendance : attds) {
							for (Kid k : response.t) {
								if (k.id == attendance.userId) {
									k.mark = attendance.mark;
								}
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// 刷新儿童名单到数据库
			new GroupUserDao(fragment.hostActivity).saveKids(
					fragment.user.selectGroupId, response.t, true);
			for (Kid k : fragment.selectedKids) {
				if (k.serviceDesList == null) {
					k.serviceDesList = new KidDao(fragment.hostActivity).getServiceDesList(k.id);
				}
			}
			fragment.kidsAdapter.setKids(fragment.selectedKids);
			break;
		// Codes 2, 3 and 4 show a network error, and anything else shows a generic failure.
		case 2:
		case 3:
		case 4:
			ToastUtils.showNetworkError(fragment.hostActivity);
			break;
		default:
			ToastUtils.showToast(fragment.hostActivity, R.string.request_fail);
			break;
		}
	}

}
