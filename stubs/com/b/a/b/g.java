/*
 * Stand-in for the progress handler of an obfuscated upload SDK that can't be had here. Own code,
 * written from its caller (UploadProgressListener): a(key, percent) with percent from 0 to 1.
 */
package com.b.a.b;

public interface g {
    void a(String key, double percent);
}
