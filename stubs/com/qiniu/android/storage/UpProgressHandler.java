/*
 * Stand-in for the Qiniu Android SDK's UpProgressHandler. Own code, written from its implementer
 * (UploadProgressListener): progress(key, percent) with percent from 0 to 1.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
