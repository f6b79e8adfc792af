/*
 * Caches the thumbnail ImageView of one reused picture grid cell, stored as that cell's view tag.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.widget.ImageView;

class PictureViewHolder {
	ImageView thumb;
	
	final PictureGridAdapter adapter;
	PictureViewHolder(PictureGridAdapter adapter) {
		this.adapter = adapter;
	}
}
