/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A target image size, width by height in pixels.
 */
package com.nostra13.universalimageloader.core.assist;

public class c {
    private final int width;
    private final int height;

    public c(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
