/*
 * Starts the group deletion once the user confirms, sending both the group id and the enrolment
 * id.
 */
package com.telterio.destagon_staff.ui.activity;

import android.content.DialogInterface;

import com.ag.common.media.DialogHelper;
import com.ag.request.EnrollService;

class CancelActivityListener implements DialogInterface.OnClickListener {
	final ApplyActivityFragment fragment;

	CancelActivityListener(ApplyActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The loading dialog stays up until CancelActivityCallback dismisses it.
		DialogHelper.showLoading(fragment.hostActivity, true);
		EnrollService.deleteGroup(fragment.hostActivity,
				fragment.enrollInfo.groupId, fragment.enrollInfo.id, new CancelActivityCallback(fragment));
	}

}
