package com.ag.ui.widget.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * No-op callbacks, so subclasses such as LocalFirstImageLoader's listener override only the ones
 * they need.
 */
public class ImageLoadingAdapter implements com.nostra13.universalimageloader.core.d.a_2 {
	@Override
	public void a(String imageUri, View view) {

	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {

	}

	@Override
	public void a(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void b(String imageUri, View view) {

	}

}
