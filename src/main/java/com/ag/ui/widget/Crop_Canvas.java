/*
 * Shows a bitmap in an ImageView with a square selection frame that the user drags by touch,
 * dimming the area around it with four half-transparent strips, and crops the matching region from
 * the bitmap. setBitmap has to run before the view first draws, because it copies the bitmap,
 * creates the four mask rectangles that onDraw fills, and sets needsLayout. On the next onDraw,
 * initBounds sizes imageBounds from the current view size and centres chooseArea. After that, each
 * draw rebuilds the masks from chooseArea. onTouchEvent starts a drag on a press inside the frame
 * and feeds each move's delta to moveChooseArea, which keeps the frame inside imageBounds.
 * getSubsetBitmap then maps the frame back to bitmap pixels.
 */
package com.ag.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class Crop_Canvas extends ImageView {

	/**
	 * View area inset by the 2 px paddings; it both limits the selection and is the reference that
	 * getSubsetBitmap scales to bitmap pixels.
	 */
	private RectF imageBounds;

	/**
	 * Selection in view coordinates; initBounds replaces it with a new centred square.
	 */
	private RectF chooseArea;

	/**
	 * The left and right strips span the full view height, while the top and bottom strips only
	 * span the selection's width, so the four never overlap.
	 */
	private RectF leftMask;
	private RectF rightMask;
	private RectF topMask;
	private RectF bottomMask;

	private Paint borderPaint;

	private Matrix matrix;
	/**
	 * Last touch position, truncated to ints; each move event is applied as the difference from
	 * it.
	 */
	private int lastX, lastY;
	private boolean dragging;

	/**
	 * Set at construction and by setBitmap so that the next onDraw recomputes bounds from the
	 * laid-out size.
	 */
	private boolean needsLayout;

	private Paint maskPaint;

	private Bitmap bitmap;

	private final int maxSize = 512;

	private int paddingLeft = 2;
	private int paddingRight = 2;
	private int paddingTop = 2;
	private int paddingBottom = 2;

	public void initialize() {
		imageBounds = new RectF();

		borderPaint = new Paint();
		borderPaint.setColor(Color.RED);
		borderPaint.setStyle(Style.STROKE);
		chooseArea = new RectF();

		needsLayout = true;

		maskPaint = new Paint();
		maskPaint.setStyle(Style.FILL);
		// Paint's default colour is black, so alpha 127 of 255 darkens the image outside the
		// selection by about half.
		maskPaint.setAlpha(127);
	}

	public Crop_Canvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * If the whole shifted rectangle fits inside imageBounds, it moves by the delta. Otherwise
	 * each crossed edge is snapped flush while the size is kept, and the in-bounds part of the
	 * delta is dropped. Example: with left 10, bounds left 2, dx -20 and dy 5, left becomes 2,
	 * right moves by -8 and the 5 px vertical step is not applied.
	 */
	public void moveChooseArea(int chooseXAxis, int chooseYAxis) {
		if (chooseArea.left + chooseXAxis >= imageBounds.left
				&& chooseArea.right + chooseXAxis <= imageBounds.right
				&& chooseArea.top + chooseYAxis >= imageBounds.top
				&& chooseArea.bottom + chooseYAxis <= imageBounds.bottom) {

			chooseArea.set(chooseArea.left + chooseXAxis, chooseArea.top
					+ chooseYAxis, chooseArea.right + chooseXAxis,
					chooseArea.bottom + chooseYAxis);
		} else {

			if (chooseArea.left + chooseXAxis < imageBounds.left) {
				chooseArea.set(imageBounds.left, chooseArea.top, chooseArea.right
						+ imageBounds.left - chooseArea.left, chooseArea.bottom);
			}
			if (chooseArea.right + chooseXAxis > imageBounds.right) {
				chooseArea.set(chooseArea.left + imageBounds.right - chooseArea.right,
						chooseArea.top, imageBounds.right, chooseArea.bottom);
			}
			if (chooseArea.top + chooseYAxis < imageBounds.top) {
				chooseArea.set(chooseArea.left, imageBounds.top, chooseArea.right,
						chooseArea.bottom + imageBounds.top - chooseArea.top);
			}
			if (chooseArea.bottom + chooseYAxis > imageBounds.bottom) {
				chooseArea.set(chooseArea.left, chooseArea.top + imageBounds.bottom
						- chooseArea.bottom, chooseArea.right, imageBounds.bottom);
			}
		}
		// Green marks an active drag; the next touch event sets it back to red at its start.
		borderPaint.setColor(Color.GREEN);
		invalidate();
	}

	/**
	 * A point counts only if it lies strictly inside the selection shrunk by 10 px per side, so
	 * presses on the frame edge start no drag. Example: for 284..796, x must be greater than 294
	 * and less than 786.
	 */
	public boolean isPointInChooseArea(float xAxis, float yAxis) {
		float leftPos = getChooseArea().left;
		float topPos = getChooseArea().top;
		float rightPos = getChooseArea().right;
		float bottomPos = getChooseArea().bottom;
		if (xAxis > (leftPos + 10) && xAxis < (rightPos - 10)
				&& yAxis > (topPos + 10) && yAxis < (bottomPos - 10)) {
			return true;
		}
		return false;
	}

	public void initBounds() {
		int viewWidth = this.getWidth();
		int viewHeight = this.getHeight();

		// Uses getWidth and getHeight, so it is only meaningful once the view has been laid out,
		// which is why onDraw calls it.
		imageBounds.set(paddingLeft, paddingTop, viewWidth - paddingRight, viewHeight
				- paddingBottom);
		System.out.println(" taocai r  " + imageBounds.left + "  t "
				+ imageBounds.top + "  r  " + imageBounds.right + "  b "
				+ imageBounds.bottom);

		// The side is the smaller of 512 and the shorter side of imageBounds. Example: a 400 x 300
		// view gives bounds 2, 2, 398, 298 and a side of 296, so the square is 52, 2, 348, 298,
		// touching the top and bottom bounds.
		int cutSize = (int) Math.min(maxSize, Math.min(imageBounds.width(), imageBounds.height()));

		// Centres a square of at most 512 px, no larger than imageBounds, using integer division.
		// For example, a 1080 x 1920 view gives 284, 704, 796, 1216.
		chooseArea = new RectF(viewWidth / 2 - cutSize / 2, viewHeight / 2
				- cutSize / 2, viewWidth / 2 + cutSize / 2, viewHeight / 2 + cutSize
				/ 2);
		System.out.println(" taocai r  " + chooseArea.left + "  t "
				+ chooseArea.top + "  r  " + chooseArea.right + "  b "
				+ chooseArea.bottom);

		System.out.println("tao cai bitmap width :" + viewWidth + "   height :"
				+ viewHeight);
	}

	public void updateMaskRects() {

		// The outer edges are pushed back out by the paddings, so the masks also cover the 2 px
		// border and reach the view edges.
		leftMask.set(imageBounds.left - paddingLeft, imageBounds.top - paddingTop,
				chooseArea.left, imageBounds.bottom + paddingBottom);
		rightMask.set(chooseArea.right, imageBounds.top - paddingTop, imageBounds.right
				+ paddingRight, imageBounds.bottom + paddingBottom);
		topMask.set(chooseArea.left, imageBounds.top - paddingTop, chooseArea.right,
				chooseArea.top);
		bottomMask.set(chooseArea.left, chooseArea.bottom, chooseArea.right,
				imageBounds.bottom + paddingBottom);
	}

	public RectF getChooseArea() {
		return chooseArea;
	}

	/**
	 * Scales the selection by bitmap size over imageBounds size on each axis, treating the bitmap
	 * as stretched over imageBounds. Example: a 2152 px wide bitmap over 1076 px bounds gives
	 * xScale 2, so a selection from 284 to 796 maps to left 564 and right 1588. Right is the
	 * truncated left plus the scaled width.
	 */
	public Bitmap getSubsetBitmap() {
		float xScale = bitmap.getWidth() / (imageBounds.right - imageBounds.left);
		float yScale = bitmap.getHeight() / (imageBounds.bottom - imageBounds.top);

		int left = (int) ((chooseArea.left - imageBounds.left) * xScale);
		int right = (int) (left + xScale * (chooseArea.right - chooseArea.left));
		int top = (int) ((chooseArea.top - imageBounds.top) * yScale);
		int bottom = (int) ((top + yScale * (chooseArea.bottom - chooseArea.top)));

		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// First draw after construction or setBitmap.
		if (needsLayout) {
			initBounds();
			needsLayout = false;
			borderPaint.setColor(Color.RED);
		}
		// Rebuilt on every draw so the dimmed strips follow the moved selection.
		updateMaskRects();

		canvas.drawRect(leftMask, maskPaint);
		canvas.drawRect(rightMask, maskPaint);
		canvas.drawRect(topMask, maskPaint);
		canvas.drawRect(bottomMask, maskPaint);

		canvas.drawRect(chooseArea, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = true;

		// Each event starts by resetting the frame to red; only a press inside the selection turns
		// it green.
		borderPaint.setColor(Color.RED);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = (int) event.getX();
			lastY = (int) event.getY();

			if (isPointInChooseArea(lastX, lastY)) {
				dragging = true;
				borderPaint.setColor(Color.GREEN);
				invalidate();
				// A press that starts a drag is consumed here and is not passed to ImageView.
				return handled;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {

			// A selection that fills imageBounds exactly cannot move, so its moves are ignored.
			if (chooseArea.left == imageBounds.left
					&& chooseArea.top == imageBounds.top
					&& chooseArea.right == imageBounds.right
					&& chooseArea.bottom == imageBounds.bottom) {

			} else {

				// The delta is taken from the previous event. lastX and lastY advance even when
				// moveChooseArea clamps, so a clamped step is not retried later.
				int chooseXAxis = (int) event.getX() - lastX;
				int chooseYAxis = (int) event.getY() - lastY;
				moveChooseArea(chooseXAxis, chooseYAxis);
				lastX = (int) event.getX();
				lastY = (int) event.getY();
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			invalidate();
			dragging = false;
		}
		// Every event except a drag-starting press reaches ImageView, and its result is what is
		// returned.
		handled = super.onTouchEvent(event);
		return handled;
	}

	public void setBitmap(Bitmap bitmap) {

		// Cropping works on this mutable ARGB_8888 copy, not on the caller's bitmap.
		this.bitmap = bitmap.copy(Config.ARGB_8888, true);

		this.setImageBitmap(this.bitmap);

		needsLayout = true;

		// The mask rectangles exist only from here on; updateMaskRects writes into them.
		bottomMask = new RectF();
		leftMask = new RectF();
		rightMask = new RectF();
		topMask = new RectF();
	}
}
