/*
 * Caches the text view of one reused reply row, stored as that row's view tag.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.widget.TextView;

public class ReplyViewHolder {
	public TextView content;

	final ReplyAdapter adapter;
	public ReplyViewHolder(ReplyAdapter adapter) {
		this.adapter = adapter;
	}
}
