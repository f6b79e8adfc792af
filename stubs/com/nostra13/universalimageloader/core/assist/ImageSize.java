/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The image size under the library's plain name, as ChatAlertDialog uses it; the same as c.
 */
package com.nostra13.universalimageloader.core.assist;

public class ImageSize extends c {
    public ImageSize(int width, int height) {
        super(width, height);
    }
}
