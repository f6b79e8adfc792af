/*
 * Stand-in for the analytics SDK's agent (com.umeng.analytics:analytics, served on Maven Central),
 * with the members the app calls and their signatures. Own code, written from the app's callers
 * (DesApplication starts it with an app key and channel; activities report resume, pause and
 * events): it only logs. The real jar runs under Robolectric, but once started with the app key it
 * posts sessions to its analytics servers whenever the network is up, which the app here must not
 * start doing; so it is not a dependency.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() { }

    /** What the agent is started with: the app key and the channel. */
    public static class UMAnalyticsConfig {
        public final Context mContext;
        public final String mAppkey;
        public final String mChannelId;

        public UMAnalyticsConfig(Context context, String appkey, String channelId) {
            mContext = context;
            mAppkey = appkey;
            mChannelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start key=" + config.mAppkey + " channel=" + config.mChannelId);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    /** An event with its label. */
    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + ": " + label);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
