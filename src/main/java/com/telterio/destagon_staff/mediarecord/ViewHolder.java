/*
 * Holds the thumbnail of one reused video grid cell, kept as that cell's tag.
 */
package com.telterio.destagon_staff.mediarecord;

import android.widget.ImageView;

// view holder
class ViewHolder {
	final VideoGridAdapter adapter;
	ImageView thumbnail;

	ViewHolder(VideoGridAdapter adapter) {
		this.adapter = adapter;
	}
}
