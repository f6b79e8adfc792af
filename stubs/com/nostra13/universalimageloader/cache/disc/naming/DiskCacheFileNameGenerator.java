/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * The file-name generator the app configures for the loader's disk cache: the same names as
 * LastSegmentFileNameGenerator.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public class DiskCacheFileNameGenerator extends LastSegmentFileNameGenerator {
}
