/*
 * Sends the finish request once the user confirms.
 */
package com.telterio.destagon_staff.ui.activity;

import android.content.DialogInterface;

import com.ag.common.media.DialogHelper;
import com.ag.request.EnrollService;
import com.ag.server.kg.model.EnrollInfo;

class FinishApplyListener implements DialogInterface.OnClickListener {
	final ApplyActivityFragment fragment;

	FinishApplyListener(ApplyActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogHelper.showLoading(fragment.hostActivity, true);
		// Only the id and the new status 2 are sent in a fresh EnrollInfo, so the fragment's copy
		// stays as it is until FinishApplyCallback updates it.
		EnrollInfo info = new EnrollInfo();
		info.status = 2;
		info.id = fragment.enrollInfo.id;
		EnrollService.updateEnrollInfo(fragment.hostActivity, info,
				new FinishApplyCallback(fragment));
	}

}
