/*
 * Stand-in for the completion handler of an obfuscated upload SDK that can't be had here. Own
 * code, written from the app's callers (com.ag.common.upload): called once per upload, on the
 * main thread, with the given key, the response info and the reply parsed as JSON (or null).
 */
package com.b.a.b;

import com.b.a.a.g;

import org.json.JSONObject;

public interface f {
    void complete(String key, g info, JSONObject response);
}
