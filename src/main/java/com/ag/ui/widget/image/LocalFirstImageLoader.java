/*
 * Displays images stored in the circle storage directory. It shows a copy already on disk when one
 * exists; otherwise it requests a download token and loads the returned address. Because disk
 * caching writes into that same directory, a downloaded image is found by tryLoadLocal next time.
 * Each call creates one listener that switches the ImageView's scale type as the load progresses.
 */
package com.ag.ui.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.request.ThirdJarApi;
import com.telterio.resource.Drawable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.LastSegmentFileNameGenerator;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Follows the same local-then-token flow as ImageDisplayHelper. Its options are fixed, built once
 * over the circle directory, and no placeholder resource is set before loading.
 */
public class LocalFirstImageLoader {

	private Context context;

	public LocalFirstImageLoader(Context context) {
		this.context = context;

		imageLoader = ImageLoader.getInstance();

        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(
				StorageUtils.getCircleDirectory(context));

		// No imageScaleType is set, so decoding uses the builder's default. cacheOnDisk stays on
		// for every load, unlike ImageDisplayHelper, which toggles it per uri.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(Drawable.pic)
				.showImageForEmptyUri(Drawable.pic).showImageOnFail(Drawable.pic).cacheInMemory(true).cacheOnDisk(true)
				.diskCache(diskCache).considerExifParams(true).build();
		cacheKeyGenerator = new LastSegmentFileNameGenerator();
	}

	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	private LastSegmentFileNameGenerator cacheKeyGenerator;

	private boolean tryLoadLocal(String uri, ImageView img,
			ImageLoadingListener listener) {
		File imageFile = null;
		// Unlike ImageDisplayHelper, there is no empty-uri branch and the options are never
		// changed; a file uri is checked at its own path.
		switch (Scheme.ofUri(uri)) {
			case FILE:
				imageFile = new File(Scheme.FILE.crop(uri));
				break;
			default:
				// Looks in the circle directory, the one diskCache was built over, under the
				// cacheKeyGenerator name of the full uri.
				imageFile = new File(StorageUtils
						.getCircleDirectory(context), cacheKeyGenerator.generate(uri));
				break;
		}

		if (imageFile != null && imageFile.exists()) {
			String fileUri = Scheme.FILE.wrap(imageFile.getAbsolutePath());
			imageLoader.displayImage(fileUri, img, displayOptions, listener);
			// Returning true makes displayImage skip the token request.
			return true;
		} else
			return false;
	}

	public void displayImage(final String url, final ImageView img) {
		// CENTER keeps the placeholder at its own size while loading or after a failure.
		// CENTER_CROP fills the view once the real bitmap arrives. Cancellation keeps the
		// adapter's empty method, so the scale type stays as it was.
		final ImageLoadingAdapter listener = new ImageLoadingAdapter(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img.setScaleType(ImageView.ScaleType.CENTER);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				img.setScaleType(ImageView.ScaleType.CENTER);
			}
		};
		// The same listener serves both the local load and the network load.
		if (!tryLoadLocal(url, img, listener)) {
			// 先获取token，然后获取图片
			ThirdJarApi.getDownloadToken(context, url, 1,
					new ICallBack<String>() {
						@Override
						public void onRequestDone(ZResult<String> result) {
							// The token request sends the full url with type 1. A failed or empty
							// result starts no load, and the view keeps whatever it showed before.
							if (result.resultCode == 0
									&& !TextUtils.isEmpty(result.data)) {
								imageLoader.displayImage(result.data, img,
										displayOptions, listener);
							}
						}
					});
		}
	}

}
