/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * Display options under the library's plain names, as friendscircle.VideoGridAdapter builds them;
 * the same options as d_2.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayImageOptions extends d_2 {
    DisplayImageOptions(d_2 from) {
        super(from);
    }

    public static class Builder {
        private final e_2 b = new e_2();

        public Builder a(int drawableRes) { b.a(drawableRes); return this; }

        public Builder b(int drawableRes) { b.b(drawableRes); return this; }

        public Builder c(int drawableRes) { b.c(drawableRes); return this; }

        public Builder b(boolean cacheInMemory) { b.b(cacheInMemory); return this; }

        public Builder c(boolean cacheOnDisk) { b.c(cacheOnDisk); return this; }

        public Builder bitmapConfig(Bitmap.Config config) { b.a(config); return this; }

        public Builder imageScaleType(ImageScaleType scaleType) { b.a(scaleType); return this; }

        public DisplayImageOptions a() { return new DisplayImageOptions(b.a()); }
    }
}
