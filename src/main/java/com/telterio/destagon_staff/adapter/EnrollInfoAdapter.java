/*
 * Shows a list of EnrollInfo entries, one inflated row per entry with an icon, the group's name
 * and a summary line. setItems replaces the backing list and asks the list view to redraw, and
 * getCount and getItem treat a null list as empty. getView reuses recycled rows through an
 * EnrollViewHolder kept in the row's tag. It picks the icon and summary from the entry's status
 * and group type, and attaches a fresh EnrollClickListener carrying that row's entry.
 */
package com.telterio.destagon_staff.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.EnrollInfo;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class EnrollInfoAdapter extends BaseAdapter {

	private List<EnrollInfo> items;
	private LayoutInflater inflater;
	/**
	 * Used in getView to look up drawables.
	 */
	Context context;

	public EnrollInfoAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setItems(List<EnrollInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EnrollViewHolder holder = null;
		EnrollInfo item = items.get(position);
		// Only a new row is inflated and has its child views looked up, once; a recycled row gets
		// them back from the tag set below.
		if (convertView == null) {
			holder = new EnrollViewHolder(this);
			convertView = inflater.inflate(R.layout.item_activity, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.summary = (TextView) convertView
					.findViewById(R.id.activity_name);
			convertView.setTag(holder);
		} else {
			holder = (EnrollViewHolder) convertView.getTag();
		}

		// 班级or小组名称
		holder.name.setText(item.group.name);
		// 报名状态
		if (item.status == 2
				|| item.status == 3) {
			// Group types other than 0 and 2 leave the icon and summary as the recycled view last
			// showed them.
			if (item.group.type == 0) {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.home_class02));
				holder.summary
						.setText(R.string.na_current_temp_class);
			} else if (item.group.type == 2) {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.home_activity02));
				holder.summary
						.setText(R.string.na_current_activity);
			}
		} else {
			if (item.group.type == 0) {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.home_class01));
				holder.summary
						.setText(R.string.na_apply_temp_class);
			} else if (item.group.type == 2) {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.home_activity01));
				holder.summary
						.setText(R.string.na_apply_activity);
			}
		}

		// The listener is replaced on every bind, so a recycled row never clicks through to the
		// entry it showed before.
		convertView
				.setOnClickListener(new EnrollClickListener(this, item));
		return convertView;
	}

}
