/*
 * Stand-in for an analytics SDK's session agent, whose service can't be had here. Own code,
 * written from the app's callers (activities' onResume/onPause): it only logs.
 */
package com.stats.agent;

import android.content.Context;
import android.util.Log;

public final class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";

    private StatisticsAgent() { }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
