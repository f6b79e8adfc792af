package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.ui.widget.NestListView;

/**
 * Holds the view references of one topic row, together with the adapter that owns it.
 */
public class TopicViewHolder {
	public ImageView avatar;
	public TextView nickname;
	public TextView time;
	public TextView content;
	public GridView pictureGrid;
	public ImageView videoThumb;
	public TextView shieldText;
	public TextView replyText;
	public TextView praiseText;
	public NestListView replyList;
	public View contentLayout;
	public ImageView menuButton;

	final FriendsCircleAdapter adapter;

	public TopicViewHolder(FriendsCircleAdapter adapter) {
		this.adapter = adapter;
	}
}
