/*
 * Stand-in for the Qiniu Android SDK's UpCancellationSignal: an upload asks it before sending
 * whether to give up.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.CancellationHandler;

public interface UpCancellationSignal extends CancellationHandler {
}
