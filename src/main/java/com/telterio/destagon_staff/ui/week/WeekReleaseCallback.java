/*
 * Handles the reply to publishing the week plan from WeekPlanFragment. On success it returns two
 * extras to the calling screen: the week JSON rebuilt for the fragment's mode under "weekContent",
 * and weekStart under "monday". It sets result code 400 and finishes the host activity. Errors
 * become toasts, and 500 is shown as the content-too-long message.
 */
package com.telterio.destagon_staff.ui.week;

import android.content.Intent;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.WeekContent;
import com.tomatotown.app.teacher_phone.R;

class WeekReleaseCallback implements ZBaseService.ICallBack<WeekContent> {
	final WeekPlanFragment fragment;
	
    WeekReleaseCallback(WeekPlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onRequestDone(ZResult<WeekContent> result) {
        DialogHelper.dismissLoading();
        switch (result.resultCode) {
            case 0:
                ToastUtils.showToast(fragment.hostActivity, R.string.wk_release_success);
                Intent intent = new Intent();
                intent.putExtra("weekContent", fragment.buildWeekJson(fragment.mode));
                intent.putExtra("monday", fragment.weekStart);
                // The caller has to look for result code 400, not RESULT_OK, to pick up these
                // extras.
                fragment.hostActivity.setResult(400, intent);
                fragment.hostActivity.finish();
                break;
            case 2:
            case 3:
                ToastUtils.showNetworkError(fragment.hostActivity);
                break;
            case 4:
                ToastUtils.showNoNetToast(fragment.hostActivity);
                break;
            case 500:
                ToastUtils.showToast(fragment.hostActivity, R.string.wk_lenght_too_long);
                break;
            default:
                ToastUtils.showToast(fragment.hostActivity, R.string.request_fail);
                break;
        }
    }
}
