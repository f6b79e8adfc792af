/*
 * Stand-in for an obfuscated analytics SDK, whose service can't be had here. Own code, written
 * from the app's callers (DesApplication, ChildActivity): start, resume, pause and events are only
 * logged.
 */
package com.c.a;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private static final String TAG = "Analytics";

    private a_2() { }

    /** Start: app key and channel. */
    public static void a(Context context, String appKey, String channel) {
        Log.d(TAG, "start key=" + appKey + " channel=" + channel);
    }

    /** A screen resumed. */
    public static void a(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** A screen paused. */
    public static void b(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** An event with its label. */
    public static void b(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + ": " + label);
    }
}
