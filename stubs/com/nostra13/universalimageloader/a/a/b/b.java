/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A file-name generator: the uri's hash code in decimal. The app looks up with this one files that
 * the loader stored with the one configured (c), so both give the same name for the same uri.
 */
package com.nostra13.universalimageloader.a.a.b;

public class b implements a {
    @Override
    public String a(String uri) {
        return String.valueOf(uri == null ? 0 : uri.hashCode());
    }
}
