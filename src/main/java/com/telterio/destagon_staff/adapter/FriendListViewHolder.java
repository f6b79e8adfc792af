/*
 * Caches one friend row's name, status text, avatar and action button so FriendListAdapter skips
 * lookups on recycled views.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FriendListViewHolder {
	TextView name;
	TextView content;
	ImageView image;
	Button button;
	final FriendListAdapter adapter;

	FriendListViewHolder(FriendListAdapter adapter) {
		this.adapter = adapter;
	}
}
