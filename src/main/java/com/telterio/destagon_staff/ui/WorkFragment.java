/*
 * Lists the locally stored work items and offers a resend dialog for failed ones. initView loads
 * one List from WorkTable and passes it to the adapter; WorkReceiver and WorkResendListener later
 * change that list or its items in place and call notifyDataSetChanged. The receiver listens only
 * between onResume and onPause.
 */
package com.telterio.destagon_staff.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ag.cache.db.dao.WorkTable;
import com.ag.common.action.ActionConstants;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.adapter.WorkAdapter;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class WorkFragment extends BaseTitleFragment implements
		AdapterView.OnItemClickListener {
	BroadcastReceiver receiver = new WorkReceiver(this);
	List<Work> works;
	WorkAdapter adapter;
	ListView workList;

	/**
	 * WorkReceiver calls this again with the fragment's root view to reload everything from the
	 * table when handling a broadcast throws.
	 */
	final void initView(View contentView) {
		setTitleText(getString(R.string.work), contentView);
		works = new WorkTable(hostActivity).listAllWorks();
		adapter = new WorkAdapter(hostActivity, works);
		workList = (ListView) contentView.findViewById(R.id.work_list);
		workList.setAdapter(adapter);
		workList.setOnItemClickListener(this);
		if (works.isEmpty()) {
			workList.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.work_frgament, null);
		initView(contentView);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into works, which is the list the adapter was given.
		Work work = works.get(position);
		if (work.status == Work.STATUS_FAIL) {
			ConfirmDialog dialog = new ConfirmDialog(hostActivity);
			dialog.setMessage(R.string.wok_resend);
			dialog.setPositiveButton(R.string.ensure, new WorkResendListener(this, work));
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stays paired with the registration in onResume, since unregisterReceiver throws for a
		// receiver that is not registered.
		hostActivity.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		hostActivity.registerReceiver(receiver, new IntentFilter(
				ActionConstants.changeWork));
	}
}
