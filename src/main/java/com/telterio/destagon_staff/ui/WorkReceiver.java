/*
 * Keeps the fragment's work list in step with change broadcasts. The item whose id matches the
 * broadcast Work is removed on success, or has its status set on fail or in-progress, and then the
 * adapter refreshes.
 */
package com.telterio.destagon_staff.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ag.server.kg.model.Work;

class WorkReceiver extends BroadcastReceiver {
	final WorkFragment owner;

	WorkReceiver(WorkFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Work changed = (Work) intent.getSerializableExtra("work");
			// E.g. ids [5, 7] with a success for 7 leave [5]; only the first match is handled.
			for (int i = 0; i < owner.works.size(); i++) {
				if (owner.works.get(i).id == changed.id) {
					if (changed.status == Work.STATUS_SUCCESS) {
						owner.works.remove(i);
						if (owner.adapter != null) {
							owner.adapter.notifyDataSetChanged();
						}
					} else if (changed.status == Work.STATUS_FAIL) {
						owner.works.get(i).status = Work.STATUS_FAIL;
						if (owner.adapter != null) {
							owner.adapter.notifyDataSetChanged();
						}
					} else if (changed.status == Work.STATUS_ING) {
						owner.works.get(i).status = Work.STATUS_ING;
						if (owner.adapter != null) {
							owner.adapter.notifyDataSetChanged();
						}
					}
					break;
				}

			}
			if (owner.works.isEmpty()) {
				owner.workList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing extra, falls back to reloading the whole list from
			// the table.
			owner.initView(owner.getView());
		}
	}

}
