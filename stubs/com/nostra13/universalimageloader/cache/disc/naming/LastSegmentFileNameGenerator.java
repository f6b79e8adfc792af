/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * A file-name generator: the uri's file name, its last path segment without the query. A server key
 * is its own name and its download URL (".../files/<key>") gives the key, so the app finds under a
 * key what the loader stored from that key's download with the one configured
 * (DiskCacheFileNameGenerator).
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public class LastSegmentFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String uri) {
        String name = uri == null ? "" : uri;
        if (name.indexOf('?') >= 0) {
            name = name.substring(0, name.indexOf('?'));
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
