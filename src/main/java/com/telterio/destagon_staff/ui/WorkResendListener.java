/*
 * Resends one failed work item after the user confirms.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;

import com.ag.cache.db.dao.WorkTable;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.service.InterfaceTeacherService;

class WorkResendListener implements DialogInterface.OnClickListener {
	final WorkFragment fragment;

	private final Work work;

	WorkResendListener(WorkFragment fragment, Work work) {
		this.fragment = fragment;
		this.work = work;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The work is the same object held in the fragment's list, so marking it in progress,
		// saving it and refreshing shows the new state before the service starts sending.
		work.status = Work.STATUS_ING;
		new WorkTable(fragment.hostActivity).saveWork(work);
		fragment.adapter.notifyDataSetChanged();
		InterfaceTeacherService.startServiceForSimpleWork(
				fragment.hostActivity, work);

	}
}
