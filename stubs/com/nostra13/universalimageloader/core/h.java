/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The loader's configuration (built by i).
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class h {
    Context context;
    int threads = 3;
    boolean lifo;
    int memoryPercent;
    boolean oneSizeInMemory;
    com.nostra13.universalimageloader.a.a.b.a names = new com.nostra13.universalimageloader.a.a.b.b();
    com.nostra13.universalimageloader.a.a.a.b diskCache;
    long diskCacheBytes;
    int diskCacheFiles;

    h() { }
}
