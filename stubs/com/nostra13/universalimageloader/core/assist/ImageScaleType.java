/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * How a picture is reduced for its target: IN_SAMPLE_INT decodes at the whole-number subsampling
 * that keeps it at least the target size, IN_SAMPLE_POWER_OF_2 the same rounded down to a power
 * of two, EXACTLY subsamples then scales it down to fit inside the target.
 */
package com.nostra13.universalimageloader.core.assist;

/**
 * Lacks the library's NONE, NONE_SAFE and EXACTLY_STRETCHED values.
 */
public enum ImageScaleType {
    IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY
}
