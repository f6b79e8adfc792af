/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * The file-name generator the app configures for the loader's disk cache: the same names as b.
 */
package com.nostra13.universalimageloader.a.a.b;

public class c extends b {
}
