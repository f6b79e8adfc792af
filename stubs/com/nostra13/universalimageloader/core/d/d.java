/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A loading listener that does nothing, for subclasses to override what they need.
 */
package com.nostra13.universalimageloader.core.d;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class d implements a_2 {
    @Override
    public void a(String imageUri, View view) { }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) { }

    @Override
    public void a(String imageUri, View view, FailReason failReason) { }

    @Override
    public void b(String imageUri, View view) { }
}
