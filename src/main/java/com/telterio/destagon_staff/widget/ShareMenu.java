/*
 * Builds the menu in code from parallel arrays of title and icon resources and drops it under the
 * anchor. Each entry's index is kept as its view tag and passed to an OnShareListener when tapped.
 */
package com.telterio.destagon_staff.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A row of share targets, each an icon over its title, dropped under the anchor. Picking entry i
 * closes the menu and calls shareTo(i).
 */
public class ShareMenu extends PopupWindow implements View.OnClickListener {
	private OnShareListener listener;

	/**
	 * titleRes sets the number of entries, so iconRes must be at least as long.
	 */
	public ShareMenu(Context context, int[] titleRes, int[] iconRes) {
		super(context);
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < titleRes.length; i++) {
			TextView item = new TextView(context);
			item.setText(titleRes[i]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(24, 16, 24, 16);
			// The icon goes in the top drawable slot, above the title.
			item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes[i], 0, 0);
			// The index is boxed as an Integer, which onClick unboxes for shareTo.
			item.setTag(i);
			item.setOnClickListener(this);
			row.addView(item);
		}
		setContentView(row);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside touch with a background let a tap outside, or Back, close the
		// menu.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnShareListener(OnShareListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed first, so it is gone whatever the listener does.
		dismiss();
		if (listener != null) {
			listener.shareTo((Integer) v.getTag());
		}
	}
}
