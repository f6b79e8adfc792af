/*
 * Lists NotificationMsg entries, each with a formatted time, an optional title, the content, and
 * an enroll button that shows for any notification type other than 0. setMessages swaps the list
 * and redraws. getView inflates a row when none is recycled, builds a NotificationHolder the first
 * time a row has no tag, and binds data only when the position lies inside the list.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.server.kg.model.NotificationMsg;
import com.tomatotown.app.teacher_phone.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends BaseAdapter {

	private List<NotificationMsg> messages;

	private Context context;

	/**
	 * The pattern comes from a string resource and is formatted in the default locale; one
	 * instance serves every row.
	 */
	private SimpleDateFormat dateFormat;

	public NotificationAdapter(Context context) {
		this.context = context;
		dateFormat = new SimpleDateFormat(context.getResources().getString(
				R.string.z_format_time_4), Locale.getDefault());
	}

	public void setMessages(List<NotificationMsg> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (messages != null) ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return (messages != null && messages.size() > position) ? messages
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.z_listview_item_notification, null);
		}
		// The holder is read from the tag rather than tied to inflation, so a passed-in view that
		// has no holder gets one built here.
		NotificationHolder holder = (NotificationHolder) convertView.getTag();
		if (holder == null) {
			holder = new NotificationHolder(this);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.enrollButton = convertView
					.findViewById(R.id.enrollBtn);
			convertView.setTag(holder);
		}

		if (messages != null && position >= 0 && position < messages.size()) {
			NotificationMsg notificationMessage = messages.get(position);
			holder.time.setText(dateFormat
					.format(notificationMessage.createTime));

			// A missing title is hidden but keeps its space, because an INVISIBLE view still takes
			// part in layout.
			if (notificationMessage.title == null) {
				holder.title.setVisibility(View.INVISIBLE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(notificationMessage.title);
			}

			holder.content.setText(notificationMessage.content);

			if (notificationMessage.notificationType == 0) {
				holder.enrollButton.setVisibility(View.INVISIBLE);
			} else {
				holder.enrollButton.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

}
