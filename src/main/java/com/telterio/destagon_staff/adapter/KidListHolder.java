/*
 * Caches a student row's child views, which KidListAdapter looks up once at inflation and stores
 * as the row's tag.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class KidListHolder {

	TextView kidName;

	ImageView avatar;

	View leave;
	View attention;
	View delayed;
	View schoolBus;
	View services;
	ImageView statusIcon;
	View statusNotSelect;

	final KidListAdapter owner;

	KidListHolder(KidListAdapter owner) {
		this.owner = owner;
	}
}
