/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The loader under the library's plain names, as friendscircle.VideoGridAdapter and
 * ChatAlertDialog use it: the same loader as f.a().
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() { }

    public static ImageLoader getInstance() { return INSTANCE; }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        f.a().a(uri, view, options);
    }

    /** Loads on the calling thread, reduced to about the size; null on failure. */
    public Bitmap loadImageSync(String uri, ImageSize size) {
        return f.a().loadSync(uri, size.getWidth(), size.getHeight(), null);
    }
}
