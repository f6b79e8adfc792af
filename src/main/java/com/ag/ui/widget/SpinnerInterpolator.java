/*
 * Maps animation progress through the smoothstep curve, clamping inputs outside 0 to 1.
 */
package com.ag.ui.widget;

import android.view.animation.Interpolator;

/**
 * The easing curve of the refresh spinner's growing circles: slow at both ends, fast between.
 */
public class SpinnerInterpolator implements Interpolator {

	private SpinnerInterpolator() {
	}

	public static Interpolator create() {
		return new SpinnerInterpolator();
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0) {
			return 0;
		}
		if (t >= 1) {
			return 1;
		}
		// Equals 3t²-2t³: e.g. 0.25 gives 0.15625 and 0.5 gives 0.5, with zero slope at both ends.
		return t * t * (3 - 2 * t);
	}
}
