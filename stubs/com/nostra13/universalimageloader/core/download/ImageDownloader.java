/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * Holds the uri schemes the loader understands, with the modified build's VIDEO scheme
 * ("video://" before another uri: a frame of that video is shown).
 */
package com.nostra13.universalimageloader.core.download;

import java.util.Locale;

/**
 * Lacks the library's getStream method, so only the scheme helpers are here.
 */
public interface ImageDownloader {
    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"),
        DRAWABLE("drawable"), VIDEO("video"), UNKNOWN(null);

        private final String prefix;

        Scheme(String name) {
            prefix = name == null ? "" : name + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                String lower = uri.toLowerCase(Locale.US);
                for (Scheme s : values()) {
                    if (s != UNKNOWN && lower.startsWith(s.prefix)) return s;
                }
            }
            return UNKNOWN;
        }

        public String wrap(String path) {
            return prefix + path;
        }

        public String crop(String uri) {
            if (uri == null || !uri.toLowerCase(Locale.US).startsWith(prefix)) {
                throw new IllegalArgumentException("'" + uri + "' is not a " + this + " uri");
            }
            return uri.substring(prefix.length());
        }
    }
}
