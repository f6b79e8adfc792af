/*
 * A Scroller that multiplies each startScroll duration by a settable factor, so animations can run
 * slower or faster without changing callers.
 */
package com.ag.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaledScroller extends Scroller {
	private double scale = 1.0;

	public DurationScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Truncates toward zero: 250 ms at scale 1.5 gives 375, at 0.3 gives 75.
		super.startScroll(startX, startY, dx, dy, new Double(duration * scale).intValue());
	}
}
