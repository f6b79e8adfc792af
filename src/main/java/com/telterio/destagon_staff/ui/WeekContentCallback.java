package com.telterio.destagon_staff.ui;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.WeekContent;
import com.tomatotown.app.teacher_phone.R;

/**
 * Fills the week editor from the server. Every outcome clears the fields; success then fills them.
 */
class WeekContentCallback implements ZBaseService.ICallBack<WeekContent> {
	final WeekPlanFragment owner;

	WeekContentCallback(WeekPlanFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onRequestDone(ZResult<WeekContent> result) {
		// The fragment is detached, so its fields are not touched.
		if (owner.getActivity() == null) {
			return;
		}
		DialogHelper.dismissLoading();
		switch (result.resultCode) {
		case 0:
			// Only this path runs showWeekContent, which sets isWeekCreated back to true.
			owner.showWeekContent(result.t.content);
			break;
		case 2:
		case 3:
			owner.clearInputs();
			ToastUtils.showTimeoutToast(owner.hostActivity);
			break;
		case 4:
			owner.clearInputs();
			ToastUtils.showNoNetToast(owner.hostActivity);
			break;
		// The flag is cleared here, so the next tap on the title button sends isCurrenWeek as
		// true. The other error codes leave the flag as it was.
		case 2024: {
			// no plan or recipe created for this week yet
			owner.clearInputs();
			owner.isWeekCreated = false;
			if (owner.model == 1) {
				ToastUtils.showToast(owner.hostActivity,R.string.wk_not_create_plan);
			} else {
				ToastUtils.showToast( owner.hostActivity,R.string.wk_not_create_recipe);
			}
			break;
		}
		default: {
			owner.clearInputs();
			ToastUtils.showToast( owner.hostActivity,R.string.request_fail);
			break;
		}
		}
	}
}
