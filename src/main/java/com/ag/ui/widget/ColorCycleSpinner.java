/*
 * Paints a progress indicator onto a view's canvas. While idle it shows a filled circle sized by
 * progress; while running it loops expanding translucent circles over a background whose color
 * changes. start and stop flip running and record timestamps, and draw reads them to pick a phase
 * and keeps requesting frames until the stop phase ends. setClipBounds must be called before draw,
 * since every size and center comes from clipRect.
 */
package com.ag.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class ColorCycleSpinner {
	private static final Interpolator interpolator = SpinnerInterpolator.create();
	private final Paint paint = new Paint();
	private float progress;
	private View view;
	private int primaryColor;
	private int secondaryColor;
	private int tertiaryColor;
	private int quaternaryColor;
	private long startTime;
	private long stopTime;
	private boolean running;
	private final RectF arcBounds = new RectF();
	private Rect clipRect = new Rect();

	public ColorCycleSpinner(View view) {
		this.view = view;

		// Defaults are black at falling alpha, about 70%, 50%, 30% and 10%.
		this.primaryColor = 0xB3000000;
		this.secondaryColor = 0x80000000;
		this.tertiaryColor = 0x4D000000;
		this.quaternaryColor = 0x1A000000;
	}

	/**
	 * The radius is centerX, so at full scale the circle spans the clip width; s is a 0..1
	 * position that goes through the interpolator before scaling.
	 */
	private void drawScaledCircle(Canvas c, float centerX, float centerY, int color, float s) {
		paint.setColor(color);
		c.save();
		c.translate(centerX, centerY);
		float sc = interpolator.getInterpolation(s);
		c.scale(sc, sc);
		c.drawCircle(0, 0, centerX, paint);
		c.restore();

	}

	private void drawProgressCircle(Canvas c, int centerX, int centerY) {
		this.paint.setColor(this.primaryColor);
		// Radius is half the clip width times progress: progress 0.5 on a 200 px wide clip gives
		// radius 50.
		c.drawCircle(centerX, centerY, centerX * this.progress, this.paint);
	}

	void start() {
		if (!running) {
			this.progress = 0;
			this.startTime = AnimationUtils.currentAnimationTimeMillis();
			this.running = true;
			this.view.postInvalidate();
		}
	}

	/**
	 * Leaves running unchanged, so while idle only the static circle is redrawn.
	 */
	void setProgress(float progress) {
			this.progress = progress;
			this.startTime = 0;
			this.view.postInvalidateOnAnimation();
	}

	void setColors(int primary, int secondary, int tertiary, int quaternary) {
		this.primaryColor = primary;
		this.secondaryColor = secondary;
		this.tertiaryColor = tertiary;
		this.quaternaryColor = quaternary;
	}

	void draw(Canvas c) {
		int w = this.clipRect.width();
		int h = this.clipRect.height();
		int cx = w / 2;
		int cy = h / 2;
		int saved = c.save();
		c.clipRect(this.clipRect);

		// Idle with no stop phase pending: draw only the progress circle, and only for progress in
		// (0, 1].
		if (!this.running && this.stopTime <= 0) {
			if (this.progress > 0 && this.progress <= 1.0) {
				drawProgressCircle(c, cx, cy);
			}
			
		} else {

			long t = AnimationUtils.currentAnimationTimeMillis();
			boolean drawUnderProgressCircle = false;
			// One 2000 ms cycle maps to rotation 0..100, 20 ms per unit; 2500 ms after start gives
			// deltaMillis 500, rotationIndex 1, rotation 25.
			long deltaMillis = (t - this.startTime) % 2000;
			long rotationIndex = (t - this.startTime) / 2000;
			float rotation = deltaMillis / 20f;

			// For 1000 ms after stop the animation keeps drawing; once that has passed, stopTime
			// is cleared and draw returns, which ends the frame requests.
			if (!this.running) {
				if (t - this.stopTime >= 1000) {
					this.stopTime = 0;
					c.restoreToCount(saved);
					return;
				}
				drawUnderProgressCircle = true;

				long deltaTime = (t - this.stopTime) % 1000;
				// p is the elapsed fraction of the stop window: 250 ms gives 0.25, and x is the
				// interpolated half-width of the layer rect, at most w/2.
				float p = deltaTime / 10f / 100;
				float maxDiameter = w / 2;
				float x = interpolator.getInterpolation(p) * maxDiameter;
				this.arcBounds.set(cx - x, 0, cx + x, h);
				c.saveLayerAlpha(this.arcBounds, 0, 0);
			}

			// The first cycle always uses primaryColor; later cycles change the background every
			// 25 units of rotation.
			if (rotationIndex == 0) {
				c.drawColor(primaryColor);
			} else if (rotation >= 0 && rotation < 25) {
				c.drawColor(quaternaryColor);
			} else if (rotation >= 25 && rotation < 50) {
				c.drawColor(primaryColor);
			} else if (rotation >= 50 && rotation < 75) {
				c.drawColor(secondaryColor);
			} else {
				c.drawColor(tertiaryColor);
			}

			// Each circle grows over a 50-unit window, staggered by 25, so two or three overlap;
			// at rotation 30, secondary gets input 0.6 and tertiary 0.1.
			if (rotation >= 0 && rotation <= 25) {
				drawScaledCircle(c, cx, cy, primaryColor, (rotation + 25f) * 2 / 100);
			}
			if (rotation >= 0 && rotation <= 50) {
				drawScaledCircle(c, cx, cy, secondaryColor, rotation * 2 / 100);
			}
			
			if (rotation >= 25 && rotation <= 75) {
				drawScaledCircle(c, cx, cy, tertiaryColor, (rotation - 25f) * 2 / 100);
			}			
			if (rotation >= 50 && rotation <= 100) {
				drawScaledCircle(c, cx, cy, quaternaryColor, (rotation - 50f) * 2 / 100);
			}

			if (rotation >= 75 && rotation <= 100) {
				drawScaledCircle(c, cx, cy, primaryColor, (rotation - 75f) * 2 / 100);
			}

			// Redraws the progress circle on a fresh clipped save, outside the layer, so it lands
			// on top.
			if (this.progress > 0 && drawUnderProgressCircle) {
				c.restoreToCount(saved);
				saved = c.save();
				c.clipRect(this.clipRect);
				drawProgressCircle(c, cx, cy);
			}

			this.view.postInvalidateOnAnimation();

		} 
		c.restoreToCount(saved);
	}

	void stop() {
		if (this.running) {
			this.progress = 0;
			this.stopTime = AnimationUtils.currentAnimationTimeMillis();
			this.running = false;
			this.view.postInvalidate();
		}
	}

	/**
	 * draw takes centers and sizes from this rect's width and height.
	 */
	void setClipBounds(int left, int top, int right, int bottom) {
		this.clipRect.left = left;
		this.clipRect.top = top;
		this.clipRect.right = right;
		this.clipRect.bottom = bottom;
	}
}
