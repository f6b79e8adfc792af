/*
 * Caches one kid row's name, avatar, check button and select label; KidCheckAdapter stores it as
 * the row's tag.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class KidCheckViewHolder {
	final KidCheckAdapter adapter;
	TextView name;
	ImageView image;
	ImageButton checkButton;
	TextView selectLabel;

	KidCheckViewHolder(KidCheckAdapter adapter) {
		this.adapter = adapter;
	}
}
