/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * A displayer that rounds the picture's corners with the given radius in pixels (at most half the
 * shorter side); the circle form (used by CircleBitmapDisplayer) first crops the centre square.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Draws once into a new bitmap at the picture's size, while the library sets a RoundedDrawable,
 * and it lacks the library's margin constructor.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
    private final int radius;
    private final boolean circle;

    public RoundedBitmapDisplayer(int radius) {
        this(radius, false);
    }

    RoundedBitmapDisplayer(int radius, boolean circle) {
        this.radius = radius;
        this.circle = circle;
    }

    @Override
    public void display(Bitmap bitmap, ImageView view) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int outW = circle ? Math.min(w, h) : w, outH = circle ? Math.min(w, h) : h;
        if (outW <= 0 || outH <= 0) {
            view.setImageBitmap(bitmap);
            return;
        }
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        shift.setTranslate((outW - w) / 2f, (outH - h) / 2f);
        shader.setLocalMatrix(shift);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = circle ? outW / 2f : Math.min(radius, Math.min(outW, outH) / 2f);
        new Canvas(out).drawRoundRect(new RectF(0, 0, outW, outH), r, r, paint);
        view.setImageBitmap(out);
    }
}
