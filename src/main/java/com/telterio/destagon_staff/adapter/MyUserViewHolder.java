/*
 * Holds no logic: icon and label stay null until the caller sets them, while owner is fixed at
 * construction.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view cache for icon and label. The owner is the MyUserAdapter that created it.
 */
class MyUserViewHolder {
	
	ImageView icon;
	TextView label;
	
	final MyUserAdapter owner;
	
	MyUserViewHolder(MyUserAdapter owner) {
		this.owner = owner;
	}
}
