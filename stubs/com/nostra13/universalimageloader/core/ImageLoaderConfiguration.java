/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * The loader's configuration (built by Builder).
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.LastSegmentFileNameGenerator;

/**
 * build() copies the stored values and fills in no defaults, so an unset disk cache stays null
 * here; the library creates default caches and executors.
 */
public final class ImageLoaderConfiguration {
    Context context;
    int threads = 3;
    boolean lifo;
    /**
     * Any percent is kept here, while the library's memoryCacheSizePercentage throws
     * IllegalArgumentException outside 1 to 99.
     */
    int memoryPercent;
    boolean oneSizeInMemory;
    /**
     * Defaults to LastSegmentFileNameGenerator, where the library defaults to
     * HashCodeFileNameGenerator.
     */
    FileNameGenerator names = new LastSegmentFileNameGenerator();
    UnlimitedDiskCache diskCache;
    /**
     * Zero or negative limits are kept here, while the library's diskCacheSize and
     * diskCacheFileCount throw IllegalArgumentException for them.
     */
    long diskCacheBytes;
    int diskCacheFiles;

    ImageLoaderConfiguration() { }

    /** The configuration builder; build() gives the configuration handed to the loader. */
    public static final class Builder {
        private final ImageLoaderConfiguration config = new ImageLoaderConfiguration();

        public Builder(Context context) {
            config.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Number of loading threads. */
        public Builder threadPoolSize(int threads) { config.threads = Math.max(1, threads); return this; }

        /** File-name generator of the disk cache. */
        public Builder diskCacheFileNameGenerator(FileNameGenerator names) { config.names = names; return this; }

        /** Disk cache limit in bytes. */
        public Builder diskCacheSize(int bytes) { config.diskCacheBytes = bytes; return this; }

        /** Disk cache limit in files. */
        public Builder diskCacheFileCount(int files) { config.diskCacheFiles = files; return this; }

        /** Memory cache size, in percent of the heap. */
        public Builder memoryCacheSizePercentage(int percent) { config.memoryPercent = percent; return this; }

        public Builder tasksProcessingOrder(QueueProcessingType type) { config.lifo = type == QueueProcessingType.LIFO; return this; }

        /** Keep one size of each picture in memory: a new size replaces the others. */
        public Builder denyCacheImageMultipleSizesInMemory() { config.oneSizeInMemory = true; return this; }

        /** The disk cache for downloaded pictures. */
        public Builder diskCache(UnlimitedDiskCache diskCache) { config.diskCache = diskCache; return this; }

        public ImageLoaderConfiguration build() {
            ImageLoaderConfiguration out = new ImageLoaderConfiguration();
            out.context = config.context;
            out.threads = config.threads;
            out.lifo = config.lifo;
            out.memoryPercent = config.memoryPercent;
            out.oneSizeInMemory = config.oneSizeInMemory;
            out.names = config.names;
            out.diskCache = config.diskCache;
            out.diskCacheBytes = config.diskCacheBytes;
            out.diskCacheFiles = config.diskCacheFiles;
            return out;
        }
    }
}
