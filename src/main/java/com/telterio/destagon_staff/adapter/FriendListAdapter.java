/*
 * Shows a list of Friends records, each with the friend's name and avatar plus a status area.
 * Status 0 and 1 show a text line, status 2 shows a button, and any other value hides both. The
 * list is held by reference and read on each call; this adapter sets no click handler on the
 * button.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private Context context;
	private List<Friends> friends;

	public FriendListAdapter(List<Friends> friends, Context context) {
		this.context = context;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends != null && friends.size() > position ? friends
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
					R.layout.z_listview_item_user_new, null);
		}
		FriendListViewHolder holder = (FriendListViewHolder) convertView
				.getTag();
		// The holder is built once per inflated view and kept as its tag.
		if (holder == null) {
			holder = new FriendListViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.button = (Button) convertView.findViewById(R.id.btn);

			convertView.setTag(holder);
		}
		if (friends != null && position >= 0 && position < friends.size()) {
			User user = friends.get(position).friend;
			// A null name clears the recycled row's text.
			holder.name.setText(user.name);
			AvatarLoader loader = new AvatarLoader(context);
			loader.displayUserAvatarUrl(user.avatar, holder.image, user.gender);
			// Status mapping: 0 shows z_content_user_friend_ed, 1 shows
			// z_content_user_wait_for_confirm, 2 shows the button alone. Every case sets both
			// views, because recycled rows keep their previous visibility.
			switch (friends.get(position).status) {
			case 0:
				holder.button.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(R.string.z_content_user_friend_ed);
				break;
			case 1:
				holder.button.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content
						.setText(R.string.z_content_user_wait_for_confirm);
				break;
			case 2:
				holder.button.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				break;
			default:
				holder.button.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
