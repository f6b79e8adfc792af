/*
 * Caches a notification row's time, title, content and enroll button views, stored as the row's
 * tag.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;
import android.widget.TextView;

class NotificationHolder {

	TextView time;

	TextView title;

	TextView content;

	View enrollButton;

	final NotificationAdapter owner;

	NotificationHolder(NotificationAdapter owner) {
		this.owner = owner;
	}
}
