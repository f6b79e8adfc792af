/*
 * Caches the four views of one check row; ChildCheckAdapter stores it as the row's tag so recycled
 * rows skip view lookups.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ChildCheckViewHolder {
	TextView name;
	ImageView image;
	ImageButton checkButton;
	TextView selectLabel;
	final ChildCheckAdapter adapter;

	ChildCheckViewHolder(ChildCheckAdapter adapter) {
		this.adapter = adapter;
	}
}
