/*
 * Stand-in for the response info of an obfuscated upload SDK that can't be had here. Own code,
 * written from the app's callers (com.ag.common.upload): field a is the HTTP status (or a negative
 * code for a failure before any reply), b() tells success.
 */
package com.b.a.a;

public final class g {
    /** HTTP status of the reply; -1 when no reply came (network error), -2 for a bad request. */
    public final int a;
    private final String requestId;
    private final String error;
    private final String message;

    public g(int status, String requestId, String error, String message) {
        this.a = status;
        this.requestId = requestId;
        this.error = error;
        this.message = message;
    }

    /** True when the upload was accepted: HTTP 200 and no error. */
    public boolean b() {
        return a == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{status:" + a + ", reqId:" + requestId + ", error:" + error + ", message:" + message + "}";
    }
}
