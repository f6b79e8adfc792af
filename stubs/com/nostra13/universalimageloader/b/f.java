/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The app's storage folders, each created on demand under the app's own external files or cache
 * folder (its internal one when no external storage is there):
 * b circle/topic pictures, c chat pictures, d voice and audio, e chat videos, f avatars and the
 * loader's disk cache, g saved pictures, h saved videos; b() tells whether free space is low.
 */
package com.nostra13.universalimageloader.b;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class f {
    /** Below this much usable space (10 MB) storage counts as low. */
    private static final long LOW_SPACE = 10L * 1024 * 1024;

    private f() { }

    public static File b(Context context) { return dir(files(context, null), "circle"); }

    public static File c(Context context) { return dir(files(context, null), "chat_pictures"); }

    public static File d(Context context) { return dir(files(context, null), "voice"); }

    public static File e(Context context) { return dir(files(context, null), "chat_videos"); }

    public static File f(Context context) {
        File cache = context.getExternalCacheDir();
        return dir(cache != null ? cache : context.getCacheDir(), "images");
    }

    public static File g(Context context) { return dir(files(context, Environment.DIRECTORY_PICTURES), "saved"); }

    public static File h(Context context) { return dir(files(context, Environment.DIRECTORY_MOVIES), "saved"); }

    /** True when the storage the app writes its media to has less than 10 MB free. */
    public static boolean b() {
        Application app = ActivityThread.currentApplication();
        File root = app != null ? files(app, null) : Environment.getDataDirectory();
        while (root != null && !root.exists()) root = root.getParentFile();
        return root == null || root.getUsableSpace() < LOW_SPACE;
    }

    private static File files(Context context, String type) {
        File external = context.getExternalFilesDir(type);
        if (external != null) return external;
        return type == null ? context.getFilesDir() : new File(context.getFilesDir(), type);
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }
}
