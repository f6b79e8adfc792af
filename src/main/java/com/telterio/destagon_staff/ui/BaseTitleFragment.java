/*
 * Subclasses call these helpers with their own inflated root, because every lookup runs inside
 * that view rather than in the activity. The right slot holds either text or an image, and each
 * right-side setter shows one and hides the other.
 */
package com.telterio.destagon_staff.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tomatotown.app.teacher_phone.R;

/**
 * Base of the app's pages: keeps the host activity and fills the common title bar
 * (layout common_title) inside a page's view.
 */
public abstract class BaseTitleFragment extends Fragment {
	/**
	 * Null until onAttach runs.
	 */
	public Activity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	/**
	 * The back view's onClick="onBack" reaches the host's onBack(View).
	 */
	public void showBackButton(View root) {
		// The left slot is hidden so that back takes its place.
		root.findViewById(R.id.common_title_back).setVisibility(View.VISIBLE);
		root.findViewById(R.id.common_title_left).setVisibility(View.GONE);
	}

	public void setTitleText(String text, View root) {
		((TextView) root.findViewById(R.id.commo_title_text)).setText(text);
	}

	/**
	 * Text and image share the right slot, so showing text hides the image.
	 */
	public void setTitleRightText(String text, View root) {
		TextView right = (TextView) root.findViewById(R.id.common_title_right_text);
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		root.findViewById(R.id.common_title_right_image).setVisibility(View.GONE);
	}

	/**
	 * Shows the image without hiding any right-side text.
	 */
	public void showRightImage(View root) {
		root.findViewById(R.id.common_title_right_image).setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the drawable and hides the text, the reverse of setTitleRightText.
	 */
	public void setTitleRightImage(View root, int drawableRes) {
		ImageView image = (ImageView) root.findViewById(R.id.common_title_right_image);
		image.setImageResource(drawableRes);
		image.setVisibility(View.VISIBLE);
		root.findViewById(R.id.common_title_right_text).setVisibility(View.GONE);
	}
}
