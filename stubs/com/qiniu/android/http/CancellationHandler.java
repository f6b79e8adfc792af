/*
 * Stand-in for the Qiniu Android SDK's CancellationHandler, the super-interface of
 * UpCancellationSignal: isCancelled() tells whether to give up.
 */
package com.qiniu.android.http;

public interface CancellationHandler {
    boolean isCancelled();
}
