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
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.e_2;
import com.nostra13.universalimageloader.core.f;

import java.io.File;

/**
 * Follows the same local-then-token flow as ImageDisplayHelper. Its options are fixed, built once
 * over the b.f.b(context) directory, and no placeholder resource is set before loading.
 */
public class LocalFirstImageLoader {

	private Context context;

	public LocalFirstImageLoader(Context context) {
		this.context = context;

		imageLoader = f.a();

        com.nostra13.universalimageloader.a.a.a.b memoryCache = new com.nostra13.universalimageloader.a.a.a.b(
				com.nostra13.universalimageloader.b.f.b(context));

		displayOptions = new e_2().a(Drawable.pic)
				.b(Drawable.pic).c(Drawable.pic).b(true).c(true)
				.a(memoryCache).d(true).a();
		cacheKeyGenerator = new com.nostra13.universalimageloader.a.a.b.b();
	}

	f imageLoader;
	d_2 displayOptions;
	private com.nostra13.universalimageloader.a.a.b.b cacheKeyGenerator;

	/**
	 * Unlike ImageDisplayHelper, this passes uri to Scheme.ofUri without an empty check and never
	 * rebuilds displayOptions.
	 */
	private boolean tryLoadLocal(String uri, ImageView img,
			com.nostra13.universalimageloader.core.d.a_2 listener) {
		File imageFile = null;
		switch (Scheme.ofUri(uri)) {
			case FILE:
				imageFile = new File(Scheme.FILE.crop(uri));
				break;
			default:
				// Looks in b.f.b(context), the directory memoryCache was built over, under the
				// cacheKeyGenerator name of the full uri.
				imageFile = new File(com.nostra13.universalimageloader.b.f
						.b(context), cacheKeyGenerator.a(uri));
				break;
		}

		if (imageFile != null && imageFile.exists()) {
			String fileUri = Scheme.FILE.wrap(imageFile.getAbsolutePath());
			imageLoader.a(fileUri, img, displayOptions, listener);
			return true;
		} else
			return false;
	}

	public void displayImage(final String url, final ImageView img) {
		// The scale type is CENTER while loading or after a failure, and CENTER_CROP once a bitmap
		// arrives. One listener serves both local and remote loads.
		final ImageLoadingAdapter listener = new ImageLoadingAdapter(){
			@Override
			public void a(String imageUri, View view) {
				img.setScaleType(ImageView.ScaleType.CENTER);
			}

			@Override
			public void a(String imageUri, View view, Bitmap loadedImage) {
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			@Override
			public void a(String imageUri, View view,
					FailReason failReason) {
				img.setScaleType(ImageView.ScaleType.CENTER);
			}
		};
		if (!tryLoadLocal(url, img, listener)) {
			// 先获取token，然后获取图片
			ThirdJarApi.getDownloadToken(context, url, 1,
					new ICallBack<String>() {
						@Override
						public void onRequestDone(ZResult<String> result) {
							// A nonzero resultCode or empty data ends the request with nothing
							// loaded.
							if (result.resultCode == 0
									&& !TextUtils.isEmpty(result.data)) {
								imageLoader.a(result.data, img,
										displayOptions, listener);
							}
						}
					});
		}
	}

}
