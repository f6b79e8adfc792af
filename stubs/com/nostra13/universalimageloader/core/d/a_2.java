/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The loading listener, called on the main thread: a(uri, view) started, a(uri, view, bitmap)
 * complete, a(uri, view, reason) failed, b(uri, view) cancelled (the view was given another uri).
 */
package com.nostra13.universalimageloader.core.d;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface a_2 {
    void a(String imageUri, View view);

    void a(String imageUri, View view, Bitmap loadedImage);

    void a(String imageUri, View view, FailReason failReason);

    void b(String imageUri, View view);
}
