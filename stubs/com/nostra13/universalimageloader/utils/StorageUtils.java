/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * The app's storage folders (only the modified build has them), each created on demand under the
 * app's own external files or cache folder (its internal one when no external storage is there):
 * circle/topic pictures, chat pictures, voice and audio, chat videos, the image cache (avatars and
 * the loader's disk cache), saved pictures, saved videos; isStorageLow() tells whether free space
 * is low.
 */
package com.nostra13.universalimageloader.utils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {
    /** Below this much usable space (10 MB) storage counts as low. */
    private static final long LOW_SPACE = 10L * 1024 * 1024;

    private StorageUtils() { }

    public static File getCircleDirectory(Context context) { return dir(files(context, null), "circle"); }

    public static File getChatPictureDirectory(Context context) { return dir(files(context, null), "chat_pictures"); }

    public static File getVoiceDirectory(Context context) { return dir(files(context, null), "voice"); }

    public static File getChatVideoDirectory(Context context) { return dir(files(context, null), "chat_videos"); }

    public static File getImageCacheDirectory(Context context) {
        File cache = context.getExternalCacheDir();
        return dir(cache != null ? cache : context.getCacheDir(), "images");
    }

    public static File getSavedPictureDirectory(Context context) { return dir(files(context, Environment.DIRECTORY_PICTURES), "saved"); }

    public static File getSavedVideoDirectory(Context context) { return dir(files(context, Environment.DIRECTORY_MOVIES), "saved"); }

    /** True when the storage the app writes its media to has less than 10 MB free. */
    public static boolean isStorageLow() {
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
