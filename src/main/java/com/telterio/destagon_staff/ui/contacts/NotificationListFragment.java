/*
 * Shows the first page of stored notifications and routes taps on them. onCreateView calls
 * initViews first, so the adapter exists before loadMessages hands it data, and the stored
 * "my_notification" count is cleared on opening. A type 0 message opens its detail through state
 * 604. Any other type sets result 300 and finishes the host activity. The title's right text leads
 * to state 613.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ag.cache.MessageCountCache;
import com.ag.cache.db.dao.NotificationMsgTable;
import com.ag.server.kg.model.NotificationMsg;
import com.telterio.destagon_staff.adapter.NotificationAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class NotificationListFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private NotificationAdapter adapter;
	private List<NotificationMsg> messages;
	
	private void loadMessages() {
		// The previous list is emptied before the field is pointed at the freshly loaded page.
		if(messages != null) {
			messages.clear();
		}
		// Only page 0 is read; this screen never requests later pages.
		messages = new NotificationMsgTable(getActivity()).getMessagePage(0);
		// A null page leaves the adapter showing what it had.
		if(null != messages) {
			adapter.setMessages(messages);
		}
	}
	
	private void initViews(View view) {
		showBackButton(view);
		setTitleText(getString(R.string.z_item_notification), view);
		setTitleRightText(getString(R.string.wk_release), view);
		view.findViewById(R.id.common_title_right_text).setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		adapter = new NotificationAdapter(getActivity());
		listView.setAdapter(adapter);
		if(MessageCountCache.getMessageCount(getActivity(), "my_notification") > 0) {
			MessageCountCache.removeMessageCount(getActivity(), "my_notification");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_notification, null);
		initViews(view);
		loadMessages();
		return view;
	}

	public void onClick(View v) {
		((StateCallback) hostActivity).onStateChanged(null, 613, true, false);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// There is no header, so the position indexes messages directly; positions past the end
		// are ignored.
		if(position < messages.size()){
			NotificationMsg msg = messages.get(position);
			if(msg.notificationType == 0) {
				Bundle args = new Bundle();
				args.putSerializable("msg", msg);
				((StateCallback) hostActivity).onStateChanged(args, 604, true, false);
			} else {
				hostActivity.setResult(300);
				hostActivity.finish();
			}
		}
	}
}
