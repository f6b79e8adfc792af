/*
 * Holds the views of one topic row in a FriendsCircleAdapter list: author avatar and name, shield
 * label, text, picture grid or single picture, comment and praise controls, delete text, time and
 * nested reply list. Reused rows therefore skip repeated view lookups.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.ui.widget.NestListView;

public class TopicViewHolder {
	public ImageView avatar;
	public TextView nickname;
	public TextView shieldText;
	public TextView content;
	public GridView pictureGrid;
	public ImageView commentButton;
	public TextView praiseText;
	public TextView deleteText;
	public TextView timeText;
	public NestListView replyList;
	public View replyLayout;
	public ImageView pictureView;

	final FriendsCircleAdapter adapter;

	public TopicViewHolder(FriendsCircleAdapter adapter) {
		this.adapter = adapter;
	}
}
