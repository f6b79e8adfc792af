/*
 * Stand-in for a helper of an obfuscated upload SDK that can't be had here. Own code, written from
 * its caller (ChatUploader): a(Runnable) runs the task on the main thread (at once when already
 * there, else posted to the main looper).
 */
package com.b.a.c;

import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    private a_2() { }

    public static void a(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
