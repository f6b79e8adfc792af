/*
 * Caches the three child views of a class-list row so the adapter can reuse them through the view
 * tag.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ClassViewHolder {
	final SelectClassFragment fragment;

	TextView nameView;
	ImageView avatarView;
	ImageButton checkButton;

	ClassViewHolder(SelectClassFragment fragment) {
		this.fragment = fragment;
	}
}
