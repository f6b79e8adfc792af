/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo. Own code, written from the app's callers
 * (com.ag.common.upload): statusCode is the HTTP status (or a negative code for a failure before
 * any reply), isOK() tells success. The four-argument constructor is the stand-in's own.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    /** HTTP status of the reply; -1 when no reply came (network error), -2 for a bad request. */
    public final int statusCode;
    private final String reqId;
    private final String error;
    private final String message;

    public ResponseInfo(int statusCode, String reqId, String error, String message) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.error = error;
        this.message = message;
    }

    /** True when the upload was accepted: HTTP 200 and no error. */
    public boolean isOK() {
        // The SDK also wants a request id or a reply; here status and error alone decide.
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{status:" + statusCode + ", reqId:" + reqId + ", error:" + error + ", message:" + message + "}";
    }
}
