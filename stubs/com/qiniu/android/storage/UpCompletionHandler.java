/*
 * Stand-in for the Qiniu Android SDK's UpCompletionHandler. Own code, written from the app's
 * callers (com.ag.common.upload): called once per upload, on the main thread, with the given key,
 * the response info and the reply parsed as JSON (or null).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
