/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A displayer: puts a loaded picture into its view (called on the main thread).
 */
package com.nostra13.universalimageloader.core.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface a {
    void a(Bitmap bitmap, ImageView view);
}
