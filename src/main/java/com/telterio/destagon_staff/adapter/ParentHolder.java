/*
 * Keeps the six label-value containers of one parent card, set at inflation.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;

class ParentHolder {

	View parentName;
	View phoneNumber;
	View date;
	View education;
	View workInfo;
	View duty;
	final ParentAdapter owner;

	ParentHolder(ParentAdapter owner) {
		this.owner = owner;
	}
}
