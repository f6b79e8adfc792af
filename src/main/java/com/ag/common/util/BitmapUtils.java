/*
 * Loads a picture file downsampled by a power of two, so it is not much larger than the display,
 * and compresses a bitmap into a JPEG file.
 */
package com.ag.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a picture no larger than the screen needs, and writes one as a JPEG file.
 */
public class BitmapUtils {

	/**
	 * Halves the picture while it is more than twice the screen's size; null when it can't be read.
	 */
	public static Bitmap decode(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		// Example: a 4000x3000 picture on a 1080x1920 screen: 4000/2=2000>1080, so sample becomes
		// 2; then 4000/4=1000 and 3000/4=750 both fit, so it decodes at 2000x1500.
		while (options.outWidth / (sample * 2) > dm.widthPixels
				|| options.outHeight / (sample * 2) > dm.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void save(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 90 of 100; an error while opening the file is printed, and the caller gets
			// no return value telling it apart from success.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					// Errors while closing are ignored.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
