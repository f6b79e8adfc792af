/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * Order of waiting loads: LIFO starts the most recently asked first (the default is first come).
 */
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    LIFO
}
