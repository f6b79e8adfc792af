/*
 * Shows parent and child avatars in an ImageView: it first puts a bundled default drawable in the
 * view, then loads the real image over it when the avatar string is usable. The public methods
 * either read that string from the local user or kid tables or take it directly, and they pick the
 * default by role or gender. A load first tries a file already on disk. Only if none exists does
 * it ask ThirdJarApi for a download token, and the returned data goes to the shared ImageLoader as
 * the image address.
 */
package com.ag.ui.widget.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.UserTable;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.request.ThirdJarApi;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.telterio.resource.Drawable;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.LastSegmentFileNameGenerator;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Loads avatars and falls back to bundled parent or child drawables. displayOptions and
 * roundOptions differ only in their displayer.
 */
public class AvatarLoader  {

	private Context context;

	public AvatarLoader(Context context) {
		this.context = context;

		imageLoader = ImageLoader.getInstance();

		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		roundOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer()).build();
		cacheKeyGenerator = new LastSegmentFileNameGenerator();
	}

	ImageLoader imageLoader;
	DisplayImageOptions displayOptions, roundOptions;
	private LastSegmentFileNameGenerator cacheKeyGenerator;

	/**
	 * @param role
	 *            1:爸爸, 0或2:妈妈
	 */
	private void setDefaultParentAvatar(int role, ImageView img,boolean isRond) {
		// 设置默认头像
		if (role == 1) {
			// A round default goes through ImageLoader so the circle displayer from roundOptions
			// can crop it. The resource id is turned into text for the drawable uri, and caching
			// is off for it. A role other than 0, 1 or 2 leaves the view unchanged.
			if (isRond){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cloneFrom(roundOptions).cacheOnDisk(false).cacheInMemory(false).build();
				imageLoader.displayImage(
						Scheme.DRAWABLE.wrap(Drawable.p_dad + ""), img,
						options);
			}
			else
				img.setImageResource(Drawable.p_dad);
		} else if (role == 0
				|| role == 2) {
			if (isRond){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cloneFrom(roundOptions).cacheOnDisk(false).cacheInMemory(false).build();
				imageLoader.displayImage(
						Scheme.DRAWABLE.wrap(Drawable.p_mom + ""), img,
						options);
		} 
			else
				img.setImageResource(Drawable.p_mom);
		}
	}

	/**
	 * Works like the parent default but keyed on gender: 1 picks the boy drawable, 0 or 2 the girl
	 * drawable, and any other value leaves the view untouched.
	 */
	private void setDefaultChildAvatar(int gender, ImageView img, boolean isRond) {
		// 设置默认头像
		if (gender == 1) {
			if (isRond) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(roundOptions)
						.cacheOnDisk(false).cacheInMemory(false).build();
				imageLoader.displayImage(
						Scheme.DRAWABLE.wrap(Drawable.p_boy + ""),
						img, options);
			} else
				img.setImageResource(Drawable.p_boy);
		} else if (gender == 0
				|| gender == 2) {
			if (isRond) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(roundOptions)
						.cacheOnDisk(false).cacheInMemory(false).build();
				imageLoader.displayImage(
						Scheme.DRAWABLE.wrap(Drawable.p_girl + ""),
						img, options);
			} else
				img.setImageResource(Drawable.p_girl);
		}
	}


	/**
	 * Only tryLoadLocal or the token callback changes the view, so when both come up empty, the
	 * default set by the caller stays.
	 */
	private void loadAvatar(String url, final ImageView view,
			final boolean isRound) {
		if (!tryLoadLocal(url, view, null, isRound)) {

			// 先获取token，然后获取图片
			ThirdJarApi.getDownloadToken(context, url, 1,
					new ICallBack<String>() {
						@Override
						public void onRequestDone(ZResult<String> result) {
							// The token request sends the avatar string itself with type 1. Only
							// resultCode 0 with non-empty data starts a load, and that data is
							// used as the image uri.
							if (result.resultCode == 0
									&& !TextUtils.isEmpty(result.data)) {
								imageLoader.displayImage(result.data, view,
										isRound ? roundOptions : displayOptions);
							}
						}

					});

		}
	}

    private boolean tryLoadLocal(String uri, ImageView img,
                                 ImageLoadingListener listener, boolean isRound) {
        File imageFile = null;

        switch (Scheme.ofUri(uri)) {
            case FILE:
                imageFile = new File(Scheme.FILE.crop(uri));
                break;
            default:
                // Cache files live in the image cache directory, keyed by the full uri.
                imageFile = new File(StorageUtils.getImageCacheDirectory(context), cacheKeyGenerator.generate(uri));
        }

        if (imageFile != null && imageFile.exists()) {
            String fileUri = Scheme.FILE.wrap(imageFile.getAbsolutePath());
            imageLoader.displayImage(fileUri, img, isRound ? roundOptions : displayOptions, listener);
            return true;
        } else
            return false;
    }

	/**
	 * role selects the user row, while defaultRole only picks the fallback drawable. A missing
	 * user is treated like an empty avatar.
	 */
	public void displayUserAvatar(long uid, int role, ImageView img,
			int defaultRole) {
		// 从数据库获取用户头像
		UserTable userTable = new UserTable(context);
		User user = userTable.getUser(uid, role);
		String avatar = user != null ? user.avatar : null;
		displayUserAvatarUrl(avatar, img, defaultRole);
	}

	/**
	 * Replaces only the square options; round loads keep roundOptions.
	 */
	public void setDisplayOptions(DisplayImageOptions options) {
		displayOptions = options;
	}

	public void displayUserAvatarUrl(String avatar, ImageView img,
			int defaultRole) {
		// The default goes in first in both branches, so a slow or failed load still leaves a
		// placeholder for defaultRole 0, 1 or 2. The literal text "null" counts as no avatar.
		if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
			setDefaultParentAvatar(defaultRole, img,false);
			loadAvatar(avatar, img, false);
		} else {
			setDefaultParentAvatar(defaultRole, img,false);
		}
	}
	
	public void displayKidAvatar(long uid, int role, ImageView img,
			int defaultRole) {
		// 从数据库获取用户头像
		KidDao kidDao = new KidDao(context);
		// Looks the kid up by uid; a missing kid falls back like an empty avatar.
		Kid kid = kidDao.getKid(uid);
		String avatar = kid != null ? kid.avatar : null;
		displayKidAvatarUrl(avatar, img, defaultRole);
	}
	
	public void displayKidAvatarUrl(String avatar, ImageView img,
			int defaultRole) {
		// defaultRole is passed on as the child's gender, so 1 shows the boy default and 0 or 2
		// the girl default before the load starts.
		if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
			setDefaultChildAvatar(defaultRole, img,false);
			loadAvatar(avatar, img, false);
		} else {
			setDefaultChildAvatar(defaultRole, img,false);
		}
	}

}
