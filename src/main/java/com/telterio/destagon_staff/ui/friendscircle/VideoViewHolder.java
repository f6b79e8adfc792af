/*
 * Caches the thumbnail ImageView of one reused video grid cell, stored as that cell's view tag.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.widget.ImageView;

class VideoViewHolder {
	ImageView thumb;

	final VideoGridAdapter adapter;
	VideoViewHolder(VideoGridAdapter adapter) {
		this.adapter = adapter;
	}
}
