/*
 * Runs the activity's video query and passes the result to the activity's handler as the message
 * object, so all UI work stays with that handler.
 */
package com.telterio.destagon_staff.mediarecord;

import android.os.Message;

/**
 * Reads the gallery's videos off the main thread: what 0 shows the progress dialog, what 1
 * hands the list to the grid.
 */
class VideoLoader implements Runnable {

    final VideoGridActivity activity;

    VideoLoader(VideoGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sent before the query so the dialog can appear while the query runs.
        activity.handler.sendEmptyMessage(0);
        Message msg = activity.handler.obtainMessage(1, activity.queryVideos());
        activity.handler.sendMessage(msg);
    }
}
