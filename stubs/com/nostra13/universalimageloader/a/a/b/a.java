/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The file-name generator's type: the cache file name for an image uri.
 */
package com.nostra13.universalimageloader.a.a.b;

public interface a {
    String a(String uri);
}
