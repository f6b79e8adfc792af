/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * Display options (built by e_2): placeholders for loading, empty uri and failure, scale type,
 * memory and disk caching, EXIF rotation, view reset, bitmap config, displayer, and an own disk
 * cache for these options.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class d_2 {
    int loadingRes;
    int emptyRes;
    int failRes;
    ImageScaleType scaleType = ImageScaleType.IN_SAMPLE_INT;
    boolean resetView;
    boolean cacheInMemory;
    boolean cacheOnDisk;
    boolean exif;
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    com.nostra13.universalimageloader.core.b.a displayer;
    com.nostra13.universalimageloader.a.a.a.b diskCache;

    d_2() { }

    d_2(d_2 from) {
        loadingRes = from.loadingRes;
        emptyRes = from.emptyRes;
        failRes = from.failRes;
        scaleType = from.scaleType;
        resetView = from.resetView;
        cacheInMemory = from.cacheInMemory;
        cacheOnDisk = from.cacheOnDisk;
        exif = from.exif;
        config = from.config;
        displayer = from.displayer;
        diskCache = from.diskCache;
    }
}
