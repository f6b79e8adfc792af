/*
 * Stand-in for the PhotoView library's attacher (no jar of it could be had here). Own code,
 * written from its caller (ImageDetailFragment): new PhotoViewAttacher(imageView) fits the image in
 * the view through a MATRIX scale type, then pinch zooms (1x to 4x), drags when zoomed, resets on
 * double tap and passes single taps on as clicks.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Zoom is capped here at a fixed 4x with no setter, whereas PhotoView defaults to a 3x maximum
     * that callers can change.
     */
    private static final float MAX_ZOOM = 4f;

    private final ImageView view;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        float current = currentZoom();
                        float factor = Math.max(1f / current, Math.min(d.getScaleFactor(), MAX_ZOOM / current));
                        zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                        apply();
                        return true;
                    }
                });
        // No fling is handled in this stub, so a drag stops when the finger lifts, unlike
        // PhotoView, which keeps a zoomed image scrolling after a fling.
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            // Double tap here always snaps back to the fitted 1x view, unlike PhotoView, whose
            // double tap steps up through its medium and maximum scales before returning to the
            // minimum.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return view.performClick();
            }
        });
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        fit();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        if (r - l != or - ol || b - t != ob - ot) fit();
    }

    /** The base matrix: the drawable centred and fitted inside the view. */
    private void fit() {
        Drawable d = view.getDrawable();
        int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        base.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        zoom.reset();
        apply();
    }

    private float currentZoom() {
        float[] v = new float[9];
        zoom.getValues(v);
        return v[Matrix.MSCALE_X] > 0 ? v[Matrix.MSCALE_X] : 1f;
    }

    /** Keeps the zoomed image over the view (no empty edge while zoomed), then shows it. */
    private void apply() {
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        Drawable d = view.getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            float vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            float vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, vw - r.right);
            float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, vh - r.bottom);
            zoom.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        view.setImageMatrix(m);
    }
}
