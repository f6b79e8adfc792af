/*
 * Stand-in for the Qiniu Android SDK's AsyncRun. Own code, written from its caller (ChatUploader):
 * run(Runnable) runs the task on the main thread (at once when already
 * there, else posted to the main looper).
 */
package com.qiniu.android.utils;

import android.os.Handler;
import android.os.Looper;

public final class AsyncRun {
    private AsyncRun() { }

    public static void run(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
