/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * A displayer: puts a loaded picture into its view (called on the main thread).
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Takes an ImageView here, while the library's display takes an ImageAware and a LoadedFrom.
 */
public interface BitmapDisplayer {
    void display(Bitmap bitmap, ImageView view);
}
