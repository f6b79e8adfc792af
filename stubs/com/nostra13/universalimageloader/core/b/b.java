/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A displayer that fades the picture in over the given milliseconds.
 */
package com.nostra13.universalimageloader.core.b;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class b implements a {
    private final int durationMillis;

    public b(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    @Override
    public void a(Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(durationMillis);
        fade.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(fade);
    }
}
