/*
 * Holds a selectable kid row's name, status icon and avatar views, set once at inflation.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class KidSelectHolder {
	TextView kidName;
	ImageView statusIcon;
	ImageView avatar;
	
	final KidSelectAdapter owner;
	
	KidSelectHolder(KidSelectAdapter owner) {
		this.owner = owner;
	}
}
