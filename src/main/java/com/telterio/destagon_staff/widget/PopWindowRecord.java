/*
 * A pop-up built from the pop_record layout and sized to its content. Callers change its image and
 * tip while recording, and RecordHandler sets the image from the input level.
 */
package com.telterio.destagon_staff.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tomatotown.app.teacher_phone.R;

/**
 * The pop-up shown while a voice clip is recorded: the input level image and a tip.
 */
public class PopWindowRecord extends PopupWindow {
	private ImageView recordImage;
	private TextView tipText;

	public PopWindowRecord(Context context) {
		// The layout is inflated with no parent, so the window's own width and height, both wrap
		// content, decide its size.
		super(LayoutInflater.from(context).inflate(R.layout.pop_record, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		recordImage = (ImageView) view.findViewById(R.id.record_image);
		tipText = (TextView) view.findViewById(R.id.record_tip);
	}

	public void setTip(int textRes, int color) {
		// color is a plain color value, not a color resource id.
		tipText.setText(textRes);
		tipText.setTextColor(color);
	}

	public void setRecordImage(int drawableRes) {
		recordImage.setImageResource(drawableRes);
	}
}
