/*
 * Shows User entries as parent cards, each field drawn as a label and a value in a shared item
 * layout. setUsers swaps the list and redraws, and getUser returns an empty User when no list is
 * set. getView reuses rows through a ParentHolder and fills six label-value pairs through
 * setItemText.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class ParentAdapter extends BaseAdapter {

	private List<User> users;

	private LayoutInflater inflater;
	private Context context;

	public ParentAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Each holder view is a container with common_item_name and common_item_content children: the
	 * label goes into the first and the value into the second. Both children are looked up on
	 * every call.
	 */
	private void setItemText(View item, String name, String content) {
		((TextView) item.findViewById(R.id.common_item_name)).setText(name);
		((TextView) item.findViewById(R.id.common_item_content))
				.setText(content);
	}

	public User getUser(int position) {
		return (users != null) ? users.get(position) : new User();
	}

	public void setUsers(List<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (users != null) ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		ParentHolder holder = null;
		User parent = users.get(position);
		if (convertView == null) {
			holder = new ParentHolder(this);
			convertView = inflater.inflate(R.layout.item_parent, null);
			holder.parentName = convertView
					.findViewById(R.id.user_parent_name);
			holder.phoneNumber = convertView.findViewById(R.id.user_phone_number);
			holder.date = convertView.findViewById(R.id.user_date);
			holder.workInfo = convertView.findViewById(R.id.user_work);
			holder.duty = convertView.findViewById(R.id.user_duty);
			holder.education = convertView.findViewById(R.id.user_education);
			convertView.setTag(holder);
		} else {
			holder = (ParentHolder) convertView.getTag();
		}
		// The relation code indexes the relation string array, so it must run from 0 to the array
		// length minus 1; for example, relation 1 picks the array's second label.
		setItemText(holder.parentName, context.getResources().getStringArray(
				R.array.relation)[parent.relation], parent.name);
		setItemText(holder.phoneNumber,
				context.getString(R.string.ti_phone_number),
				parent.phoneNumber);
		// The birth date passes through DateUtils.formatDate before it is shown.
		setItemText(holder.date, context.getString(R.string.ti_date),
				com.telterio.destagon_staff.utils.DateUtils.formatDate(parent.birthDate));
		setItemText(holder.education, context.getString(R.string.ti_education),
				parent.education);
		setItemText(holder.workInfo, context.getString(R.string.ti_work_info),
				parent.company);
		setItemText(holder.duty, context.getString(R.string.ti_duty),
				parent.jobTitle);
		return convertView;
	}

}
