/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The display options builder; a() builds a d_2.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class e_2 {
    private d_2 o = new d_2();

    /** Placeholder while loading. */
    public e_2 a(int drawableRes) { o.loadingRes = drawableRes; return this; }

    /** Image for an empty uri. */
    public e_2 b(int drawableRes) { o.emptyRes = drawableRes; return this; }

    /** Image on failure. */
    public e_2 c(int drawableRes) { o.failRes = drawableRes; return this; }

    public e_2 a(ImageScaleType scaleType) { o.scaleType = scaleType; return this; }

    /** Clear the view before loading (when there is no loading placeholder). */
    public e_2 a(boolean resetView) { o.resetView = resetView; return this; }

    /** Keep loaded pictures in memory. */
    public e_2 b(boolean cacheInMemory) { o.cacheInMemory = cacheInMemory; return this; }

    /** Keep downloaded pictures on disk. */
    public e_2 c(boolean cacheOnDisk) { o.cacheOnDisk = cacheOnDisk; return this; }

    /** Turn local JPEGs as their EXIF orientation says. */
    public e_2 d(boolean considerExif) { o.exif = considerExif; return this; }

    public e_2 a(Bitmap.Config config) { o.config = config; return this; }

    public e_2 a(com.nostra13.universalimageloader.core.b.a displayer) { o.displayer = displayer; return this; }

    /** Own disk cache for these options (instead of the configured one). */
    public e_2 a(com.nostra13.universalimageloader.a.a.a.b diskCache) { o.diskCache = diskCache; return this; }

    /** Copies every setting from the given options. */
    public e_2 a(d_2 from) { o = new d_2(from); return this; }

    public d_2 a() { return new d_2(o); }
}
