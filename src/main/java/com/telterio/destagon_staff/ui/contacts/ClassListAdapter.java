/*
 * Feeds the owning fragment's groups list to a ListView, with one checkable row per group. Each
 * row reads the fragment's selectedGroup to draw its check state. Row views are recycled through a
 * ClassViewHolder kept in the view's tag.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Group;
import com.tomatotown.app.teacher_phone.R;

class ClassListAdapter extends BaseAdapter {
	final SelectClassFragment fragment;

	ClassListAdapter(SelectClassFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(
					fragment.hostActivity).inflate(
					R.layout.z_listview_item_user_check, null);
		}

		// A recycled view already carries its holder in the tag, but a freshly inflated one has
		// none. So the child lookups run once per inflated view.
		holder = (ClassViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ClassViewHolder(fragment);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.image);
			holder.checkButton = (ImageButton) convertView.findViewById(R.id.btnCheck);
			convertView.setTag(holder);
		}

		if (fragment.groups != null && position >= 0 && position < fragment.groups.size()) {
			Group group = fragment.groups.get(position);
			// A new listener is attached on every bind, so a recycled button toggles the group it
			// now shows.
			holder.checkButton.setOnClickListener(new ClassCheckListener(
					fragment, group));

			int imgid = R.drawable.ic_class;

			if (group != null) {
				holder.nameView.setText(group.name);
				if (group.type == Group.GroupType.ACTIVITY) {
					imgid = R.drawable.common_icon_activities;
				}
				holder.avatarView.setImageResource(imgid);
			}
			// The selected state is set in both branches because a recycled button may still hold
			// the state of a previous row.
			if (fragment.selectedGroup != null
					&& group.id == fragment.selectedGroup.id) {
				holder.checkButton.setSelected(true);
			} else {
				holder.checkButton.setSelected(false);
			}
		}
		return convertView;
	}

}
