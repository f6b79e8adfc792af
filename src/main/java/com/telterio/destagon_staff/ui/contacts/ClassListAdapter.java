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

/**
 * Lists the user's groups with a single-choice check button. The selection is held in
 * fragment.selectedGroup.
 */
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
	public Object getItem(int i) {
		return fragment.groups.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Position doubles as the id, so ids shift whenever the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup view2) {
		ClassViewHolder holder;
		if (null == view) {
			view = LayoutInflater.from(
					fragment.hostActivity).inflate(
					R.layout.z_listview_item_user_check, null);
		}

		// The holder rides in the view's tag, so recycled rows skip the findViewById calls.
		holder = (ClassViewHolder) view.getTag();

		if (holder == null) {
			holder = new ClassViewHolder(fragment);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.avatarView = (ImageView) view.findViewById(R.id.image);
			holder.checkButton = (ImageButton) view.findViewById(R.id.btnCheck);
			view.setTag(holder);
		}

		// Out-of-range positions or a null list leave the row showing whatever it held before.
		if (fragment.groups != null && i >= 0 && i < fragment.groups.size()) {
			Group group = fragment.groups.get(i);
			// A fresh listener on each bind makes a recycled row's button act on the group it now
			// shows.
			holder.checkButton.setOnClickListener(new ClassCheckListener(
					fragment, group));

			int imgid = R.drawable.ic_class;

			if (group != null) {
				holder.nameView.setText(group.name);
				if (group.type == 2) {
					imgid = R.drawable.common_icon_activities;
				}
				holder.avatarView.setImageResource(imgid);
			}
			// Selection is matched by id, not reference.
			if (fragment.selectedGroup != null
					&& group.id == fragment.selectedGroup.id) {
				holder.checkButton.setSelected(true);
			} else {
				holder.checkButton.setSelected(false);
			}
		}
		return view;
	}

}
