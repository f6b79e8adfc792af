/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * Stream helpers: closeSilently(Closeable) closes quietly.
 */
package com.nostra13.universalimageloader.utils;

import java.io.Closeable;

public final class IoUtils {
    private IoUtils() { }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing quietly
            }
        }
    }
}
