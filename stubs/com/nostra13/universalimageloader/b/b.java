/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * Stream helpers: a(Closeable) closes quietly.
 */
package com.nostra13.universalimageloader.b;

import java.io.Closeable;

public final class b {
    private b() { }

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing quietly
            }
        }
    }
}
