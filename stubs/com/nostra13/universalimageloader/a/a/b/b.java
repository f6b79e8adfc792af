/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A file-name generator: the uri's file name, its last path segment without the query. A server key
 * is its own name and its download URL (".../files/<key>") gives the key, so the app finds under a
 * key what the loader stored from that key's download with the one configured (c).
 */
package com.nostra13.universalimageloader.a.a.b;

public class b implements a {
    @Override
    public String a(String uri) {
        String name = uri == null ? "" : uri;
        if (name.indexOf('?') >= 0) {
            name = name.substring(0, name.indexOf('?'));
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
