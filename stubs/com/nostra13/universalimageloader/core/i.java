/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The configuration builder; b() builds the h given to the loader.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class i {
    private final h c = new h();

    public i(Context context) {
        c.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Number of loading threads. */
    public i b(int threads) { c.threads = Math.max(1, threads); return this; }

    /** File-name generator of the disk cache. */
    public i a(com.nostra13.universalimageloader.a.a.b.a names) { c.names = names; return this; }

    /** Disk cache limit in bytes. */
    public i d(int bytes) { c.diskCacheBytes = bytes; return this; }

    /** Disk cache limit in files. */
    public i c(int files) { c.diskCacheFiles = files; return this; }

    /** Memory cache size, in percent of the heap. */
    public i a(int percent) { c.memoryPercent = percent; return this; }

    public i a(QueueProcessingType type) { c.lifo = type == QueueProcessingType.LIFO; return this; }

    /** Keep one size of each picture in memory: a new size replaces the others. */
    public i a() { c.oneSizeInMemory = true; return this; }

    /** The disk cache for downloaded pictures. */
    public i a(com.nostra13.universalimageloader.a.a.a.b diskCache) { c.diskCache = diskCache; return this; }

    public h b() {
        h out = new h();
        out.context = c.context;
        out.threads = c.threads;
        out.lifo = c.lifo;
        out.memoryPercent = c.memoryPercent;
        out.oneSizeInMemory = c.oneSizeInMemory;
        out.names = c.names;
        out.diskCache = c.diskCache;
        out.diskCacheBytes = c.diskCacheBytes;
        out.diskCacheFiles = c.diskCacheFiles;
        return out;
    }
}
