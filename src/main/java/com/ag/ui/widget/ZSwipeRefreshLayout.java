/*
 * Lays its single child over its padded area and draws a spinner strip on top of it. Touches are
 * intercepted only while the child is at its top and no refresh is running; a downward pull past
 * the touch slop starts a drag, onTouchEvent turns the pull into spinner progress, and crossing
 * triggerDistance sets refreshing, starts the spinner and calls the listener once. The caller ends
 * the refresh with setRefreshing(false).
 */
package com.ag.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container of one child: pulling the child down from its top past the trigger
 * distance starts a refresh and calls the listener; a ColorCycleSpinner bar along the top shows
 * the pull and the refresh.
 */
public class ZSwipeRefreshLayout extends ViewGroup {
	private final ColorCycleSpinner spinner;
	private final int touchSlop;
	private final int barHeight;
	private final float maxTrigger;
	private Callback listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public ZSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public ZSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this a ViewGroup can skip its own draw() and go straight to its children,
		// leaving the spinner unpainted.
		setWillNotDraw(false);
		spinner = new ColorCycleSpinner(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// The bar is 4dp tall, e.g. 12 px at density 3.
		barHeight = (int) (4 * density);
		// Trigger cap of 120dp; the distance used is the smaller of this and 60% of the height,
		// e.g. 360 px against 0.6*500=300 gives 300.
		maxTrigger = 120 * density;
	}

	/**
	 * Expects exactly four color resource ids: fewer throw ArrayIndexOutOfBoundsException, and
	 * extra ones are ignored.
	 */
	public void setColorScheme(int... colorResIds) {
		Resources res = getResources();
		spinner.setColors(res.getColor(colorResIds[0]), res.getColor(colorResIds[1]),
				res.getColor(colorResIds[2]), res.getColor(colorResIds[3]));
	}

	public void setOnRefreshListener(Callback listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		// Setting the current value again neither restarts nor stops the spinner a second time.
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			if (refreshing) {
				spinner.start();
			} else {
				spinner.stop();
			}
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean canChildScrollUp() {
		View target = getTarget();
		// canScrollVertically(-1) is true while the child can still scroll toward its top, so a
		// pull then scrolls the child instead.
		return target != null && target.canScrollVertically(-1);
	}

	private float triggerDistance() {
		return Math.min(getHeight() * 0.6f, maxTrigger);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		spinner.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View target = getTarget();
		if (target != null) {
			// The child gets exactly the padded size, whatever its own layout params ask for.
			target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
					- getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The spinner is confined to a barHeight strip across the top.
		spinner.setClipBounds(0, 0, r - l, barHeight);
		View target = getTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, or while the child can still scroll up, events pass to the child
		// untouched.
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the touch slop counts as a pull; an upward move never
			// starts one.
			if (ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the gesture: later events go to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing the layout consumes nothing, so a pull can't trigger again until
		// setRefreshing(false).
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the downY recorded at interception, so the slop distance counts toward
			// progress.
			float pulled = ev.getY() - downY;
			// Refreshing is set before the listener is called, so later moves in the same gesture
			// hit the guard above and don't call it again.
			if (pulled > triggerDistance()) {
				dragging = false;
				setRefreshing(true);
				if (listener != null) {
					listener.onAction();
				}
			} else if (pulled > 0) {
				// Progress is the pull's fraction of the trigger distance, e.g. 150 of 300 px
				// gives 0.5.
				spinner.setProgress(pulled / triggerDistance());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A release during a refresh returns at the guard above, so this only clears a partial
			// pull.
			spinner.setProgress(0);
			break;
		}
		// All events are consumed so the gesture stays with the layout.
		return true;
	}
}
