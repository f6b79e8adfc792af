/*
 * Shows a picture through an image matrix that pinches scale and finger drags translate; after
 * each change the matrix is shifted back so the picture still covers the clip square. onLayout
 * fits the picture once and sets minScale; onScale clamps zoom between minScale and MAX_ZOOM times
 * it; onTouch feeds the scale detector and then drags; keepCovered corrects both and applies the
 * matrix. getClippedBitmap renders the view and cuts the square out.
 */
package com.ag.ui.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The picture under the clip circle: it can be pinched and dragged, but always covers the centred
 * square of the view's width less twice the horizontal padding, and that square is what is clipped.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener
{
    /**
     * Zoom limit as a multiple of minScale, not of the picture's natural size.
     */
    private static final float MAX_ZOOM = 4.0f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    /**
     * The scale at which the picture just covers the clip square, set by the first fit in
     * onLayout.
     */
    private float minScale = 1.0f;
    /**
     * Once true, later layouts keep the current matrix, so the user's pinch and drag survive
     * relayouts.
     */
    private boolean fitted = false;
    /**
     * Left and right inset of the clip square; it must be set before the first layout for the fit
     * to use it.
     */
    private int horizontalPadding;
    /**
     * Finger count of the last event; a change re-anchors the drag in onTouch.
     */
    private int lastPointerCount;
    private float lastX, lastY;

    public ClipZoomImageView(Context context)
    {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    public void setHorizontalPadding(int horizontalPadding)
    {
        this.horizontalPadding = horizontalPadding;
    }

    private int clipSize()
    {
        // This is also the square's height; e.g. a width of 720 with padding 40 gives a 640
        // square.
        return getWidth() - 2 * horizontalPadding;
    }

    /**
     * The first layout with a picture scales it to just cover the clip square and centres it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        if (fitted || d == null || getWidth() == 0)
            return;
        // The larger ratio makes both sides reach at least the square; e.g. an 800x1200 picture
        // for a 640 square gives max(0.8, 0.533)=0.8, so it is shown at 640x960.
        minScale = Math.max(clipSize() * 1.0f / d.getIntrinsicWidth(), clipSize() * 1.0f / d.getIntrinsicHeight());
        // Centres the picture at its natural size first, then scales it about the view's centre so
        // it stays centred.
        matrix.setTranslate((getWidth() - d.getIntrinsicWidth()) / 2f, (getHeight() - d.getIntrinsicHeight()) / 2f);
        matrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
        fitted = true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        if (getDrawable() == null)
            return true;
        matrix.getValues(values);
        // Scaling is always uniform, so MSCALE_X stands for both axes.
        float scale = values[Matrix.MSCALE_X];
        float factor = detector.getScaleFactor();
        // Clamps the step so the resulting scale stays within minScale to minScale*MAX_ZOOM; e.g.
        // at scale 3.0 with minScale 0.8 the cap is 3.2, so a factor of 1.2 becomes 3.2/3.0, about
        // 1.067.
        factor = Math.max(minScale / scale, Math.min(factor, minScale * MAX_ZOOM / scale));
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Zooming out about a focus away from the square can pull an edge inside it; this shifts
        // the picture back.
        keepCovered();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning true lets the detector go on reporting onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }

    /**
     * Drags by the movement of the fingers' midpoint; a change in the finger count starts anew.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The detector sees every event first, so during a pinch the picture both scales and moves
        // with the fingers' midpoint.
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++)
        {
            // Averages all pointers, so a two-finger gesture pans by its midpoint.
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // Re-anchoring when a finger lands or lifts stops the midpoint's jump from being taken as
        // a drag.
        if (count != lastPointerCount)
        {
            lastPointerCount = count;
            lastX = x;
            lastY = y;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && getDrawable() != null)
        {
            matrix.postTranslate(x - lastX, y - lastY);
            keepCovered();
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // Zero makes the next gesture's first event re-anchor even if it has the same finger
            // count.
            lastPointerCount = 0;
        }
        // Every event is consumed so the detector receives the whole gesture.
        return true;
    }

    private void keepCovered()
    {
        Drawable d = getDrawable();
        // The picture's bounds mapped through the matrix give where it is drawn now.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        // The square's left edge is the padding; its top centres it vertically.
        float left = horizontalPadding, top = (getHeight() - clipSize()) / 2f;
        float dx = 0, dy = 0;
        // Each axis moves only as far as the open gap needs. Because the scale never drops below
        // minScale, the picture is at least as wide and tall as the square, so both gaps on one
        // axis can't open at once.
        if (rect.left > left)
            dx = left - rect.left;
        else if (rect.right < left + clipSize())
            dx = left + clipSize() - rect.right;
        if (rect.top > top)
            dy = top - rect.top;
        else if (rect.bottom < top + clipSize())
            dy = top + clipSize() - rect.bottom;
        matrix.postTranslate(dx, dy);
        // onScale and onTouch only change the matrix; this call is what shows their change
        // together with the correction.
        setImageMatrix(matrix);
    }

    /**
     * The clip square as drawn now.
     */
    public Bitmap getClippedBitmap()
    {
        // Renders the whole view at its current size, so it needs a laid-out view: a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        // Cuts out the same square that keepCovered keeps covered.
        return Bitmap.createBitmap(bitmap, horizontalPadding, (getHeight() - clipSize()) / 2, clipSize(),
                clipSize());
    }
}
