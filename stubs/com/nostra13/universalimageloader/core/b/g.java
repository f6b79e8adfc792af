/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The round-avatar displayer: the centre square of the picture cut to a circle.
 */
package com.nostra13.universalimageloader.core.b;

public class g extends c {
    public g() {
        super(0, true);
    }
}
