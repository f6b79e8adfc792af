/*
 * Shows one notification passed under "msg": its title in the title bar, plus sender, content and
 * creation time. The time is formatted with the app's full-time pattern in the default locale. A
 * null title, sender or content leaves that text as the layout provides it, and a missing message
 * leaves only the back button.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ag.server.kg.model.NotificationMsg;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NotificationDetailFragment extends BaseTitleFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_notify_details, null);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		showBackButton(view);
		NotificationMsg msg = (NotificationMsg) getArguments().getSerializable("msg");
		if(msg != null) {
			if(msg.title != null) {
				setTitleText(msg.title, view);
			}
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView content = (TextView) view.findViewById(R.id.content);
			TextView time = (TextView) view.findViewById(R.id.time);
			if(msg.senderName != null) {
				name.setText(msg.senderName);
			}
			if(msg.content != null) {
				content.setText(msg.content);
			}
			// The time is written whenever a message is present, without any check on createTime.
			time.setText(new SimpleDateFormat(getResources().getString(R.string.z_format_time_full), Locale.getDefault()).format(msg.createTime));
		}
	}
}
