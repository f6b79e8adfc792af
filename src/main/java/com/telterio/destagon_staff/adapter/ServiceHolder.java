/*
 * Caches a service row's icon, kid name, date, reason and avatar views, kept in the row's tag by
 * ServiceAdapter.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ServiceHolder {

	ImageView icon;
	TextView personName;
	TextView date;
	TextView reason;
	ImageView avatar;
	
	final ServiceAdapter owner;

	ServiceHolder(ServiceAdapter owner) {
		this.owner = owner;
	}
}
