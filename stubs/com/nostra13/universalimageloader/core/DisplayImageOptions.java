/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * Display options (built by Builder): placeholders for loading, empty uri and failure, scale type,
 * memory and disk caching, EXIF rotation, view reset, bitmap config, displayer, and an own disk
 * cache for these options.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class DisplayImageOptions {
    int loadingRes;
    int emptyRes;
    int failRes;
    /**
     * The default here is IN_SAMPLE_INT, while the library's builder starts with
     * IN_SAMPLE_POWER_OF_2. So options that never set a scale type decode with sample sizes that
     * need not be powers of two.
     */
    ImageScaleType scaleType = ImageScaleType.IN_SAMPLE_INT;
    boolean resetView;
    boolean cacheInMemory;
    boolean cacheOnDisk;
    boolean exif;
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    BitmapDisplayer displayer;
    UnlimitedDiskCache diskCache;

    DisplayImageOptions() { }

    DisplayImageOptions(DisplayImageOptions from) {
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

    /** The display options builder; build() gives the options. */
    public static class Builder {
        private DisplayImageOptions options = new DisplayImageOptions();

        /** Placeholder while loading. */
        public Builder showImageOnLoading(int drawableRes) { options.loadingRes = drawableRes; return this; }

        /** Image for an empty uri. */
        public Builder showImageForEmptyUri(int drawableRes) { options.emptyRes = drawableRes; return this; }

        /** Image on failure. */
        public Builder showImageOnFail(int drawableRes) { options.failRes = drawableRes; return this; }

        public Builder imageScaleType(ImageScaleType scaleType) { options.scaleType = scaleType; return this; }

        /** Clear the view before loading (when there is no loading placeholder). */
        public Builder resetViewBeforeLoading(boolean resetView) { options.resetView = resetView; return this; }

        /** Keep loaded pictures in memory. */
        public Builder cacheInMemory(boolean cacheInMemory) { options.cacheInMemory = cacheInMemory; return this; }

        /** Keep downloaded pictures on disk. */
        public Builder cacheOnDisk(boolean cacheOnDisk) { options.cacheOnDisk = cacheOnDisk; return this; }

        /** Turn local JPEGs as their EXIF orientation says. */
        public Builder considerExifParams(boolean considerExif) { options.exif = considerExif; return this; }

        public Builder bitmapConfig(Bitmap.Config config) { options.config = config; return this; }

        public Builder displayer(BitmapDisplayer displayer) { options.displayer = displayer; return this; }

        /** Own disk cache for these options (instead of the configured one). */
        public Builder diskCache(UnlimitedDiskCache diskCache) { options.diskCache = diskCache; return this; }

        /** Copies every setting from the given options. */
        public Builder cloneFrom(DisplayImageOptions from) { options = new DisplayImageOptions(from); return this; }

        public DisplayImageOptions build() { return new DisplayImageOptions(options); }
    }
}
