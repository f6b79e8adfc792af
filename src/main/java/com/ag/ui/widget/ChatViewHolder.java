/*
 * Keeps references to one chat row's child views so they can be filled in again without looking
 * each one up.
 */
package com.ag.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ChatViewHolder {
	
	public View container;
	public View topDivider;
	public ImageView thumbnail;
	public TextView title;
	public TextView extraText;
	public View bottomDivider;
	public TextView subtitle;
	public TextView time;
	public ImageView actionIcon;
	public ProgressBar progressBar;
	public ImageView statusIcon;
  
}
