/*
 * Builds the checkable user rows of a picker that must be hosted by ChildActivity. Each row shows
 * a user's name and avatar. Its state comes from two lists of {id, roleType} pairs: selectedKeys,
 * which is passed in and also edited by ChildCheckClickListener, and the activity's groupIdArrays.
 * A user found in selectedKeys shows a label in place of the check button. Otherwise the button's
 * selected state mirrors whether the user is in groupIdArrays. Both lists are held by reference,
 * so changes made elsewhere appear on the next redraw.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.MyUser;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class ChildCheckAdapter extends BaseAdapter {
	private Context context;
	private List<MyUser> users;
	/**
	 * Package-private so ChildCheckClickListener can add and remove pairs in the caller's own
	 * list.
	 */
	List<long[]> selectedKeys;
	private List<long[]> activityKeys;

	public ChildCheckAdapter(List<MyUser> users, Context context,
			List<long[]> selectedKeys) {
		this.context = context;
		this.users = users;
		this.selectedKeys = selectedKeys;
		// The cast throws ClassCastException unless the context is a ChildActivity; the activity's
		// list is shared, not copied.
		activityKeys = ((ChildActivity) this.context).groupIdArrays;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of an exception.
		return (users != null && users.size() > position) ? users.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.z_listview_item_user_check, null);
		}
		ChildCheckViewHolder holder = (ChildCheckViewHolder) convertView
				.getTag();
		// A holder is built once per inflated view and kept as its tag, so recycled rows skip the
		// findViewById calls.
		if (holder == null) {
			holder = new ChildCheckViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.checkButton = (ImageButton) convertView
					.findViewById(R.id.btnCheck);
			holder.selectLabel = (TextView) convertView
					.findViewById(R.id.select);
			convertView.setTag(holder);
		}
		if (users != null && position >= 0 && position < users.size()) {
			MyUser myUser = users.get(position);
			// A recycled row may still show the label from an earlier user, so both views are
			// reset before the lookups below.
			holder.selectLabel.setVisibility(View.GONE);
			holder.checkButton.setVisibility(View.VISIBLE);
			// A fresh listener per bind makes the click act on this row's user rather than on the
			// user the recycled view showed before.
			holder.checkButton.setOnClickListener(new ChildCheckClickListener(
					this, myUser.user));

			if (myUser.user != null && myUser.user.name != null) {
				holder.name.setText(myUser.user.name);
				AvatarLoader loader = new AvatarLoader(context);
				loader.displayUserAvatarUrl(myUser.user.avatar, holder.image,
						myUser.user.gender);
			}
			// Without a user there is no key to look up, so the row is returned here.
			if (myUser.user == null) {
				return convertView;
			}
			// Id and role together form the key, so {7, 1} and {7, 2} count as different people.
			long[] key = { myUser.user.id, myUser.user.roleType };
			boolean has = false;
			for (long[] one : selectedKeys) {
				if (one[0] == key[0] && one[1] == key[1]) {
					has = true;
					holder.selectLabel.setVisibility(View.VISIBLE);
					holder.checkButton.setVisibility(View.GONE);
					break;
				}
			}
			// The button's selected flag, set below, is what ChildCheckClickListener reads to
			// choose between removing and adding.
			if (!has) {
				has = false;
				for (long[] one : activityKeys) {
					if (one[0] == key[0] && one[1] == key[1]) {
						has = true;
						break;
					}
				}
				holder.checkButton.setSelected(has);
			}
		}
		return convertView;
	}

}
