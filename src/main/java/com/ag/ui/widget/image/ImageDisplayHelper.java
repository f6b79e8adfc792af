/*
 * Displays chat images through the shared ImageLoader and stores downloads in the chat picture
 * directory. Each public call checks disk first: a tryLoad method turns a file uri or a generated
 * cache name into a local file and displays it if it exists. On a miss, displayImage and
 * displayImageInHolder request a download token from ThirdJarApi and load the address it returns.
 * The tryLoad methods also set the disk caching flag in the shared options, so the token paths
 * copy that field before sending the request.
 */
package com.ag.ui.widget.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.request.ThirdJarApi;
import com.ag.ui.widget.ChatViewHolder;
import com.telterio.resource.Drawable;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.LastSegmentFileNameGenerator;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Shows images through the shared ImageLoader, first from a local file and otherwise through a
 * download token request. DisplayOptions is shared and rebuilt on every local lookup.
 */
public class ImageDisplayHelper {

    private Context context;

    public ImageDisplayHelper(Context context) {
        this.context = context;

        imageLoader = ImageLoader.getInstance();

        // diskCache sits on the chat picture directory, and tryLoadLocal looks for files there
        // under the same cacheKeyGenerator names.
        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(
                StorageUtils.getChatPictureDirectory(context));

        // Drawable.pic is shown while loading, for an empty uri and after a failure. cacheOnDisk
        // is not set here, so it keeps the builder's default until a tryLoad method sets it.
        DisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(Drawable.pic).showImageForEmptyUri(Drawable.pic)
                .showImageOnFail(Drawable.pic).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .diskCache(diskCache).considerExifParams(true).build();
        cacheKeyGenerator = new LastSegmentFileNameGenerator();
    }

    ImageLoader imageLoader;
    DisplayImageOptions DisplayOptions;
    private LastSegmentFileNameGenerator cacheKeyGenerator;

    /**
     * Returns true when a load was started and false only when the derived file does not exist.
     * Each call replaces DisplayOptions, so later loads through this helper use the cacheOnDisk
     * value set by the latest call. Token callbacks still pending keep the options of their own call.
     */
    private boolean tryLoadLocal(String uri, ImageView img,
                                 ImageLoadingListener listener) {
        File imageFile = null;
        if (!TextUtils.isEmpty(uri)) {
            switch (Scheme.ofUri(uri)) {
                case FILE:
                    // A file uri is already on disk, so disk caching is turned off for it.
                    DisplayOptions = new DisplayImageOptions.Builder()
                            .cloneFrom(DisplayOptions).cacheOnDisk(false).build();
                    imageFile = new File(Scheme.FILE.crop(uri));
                    break;
                default:
                // Any other uri turns disk caching back on, so a network load started after a miss
                // writes through diskCache.
                DisplayOptions = new DisplayImageOptions.Builder()
                        .cloneFrom(DisplayOptions).cacheOnDisk(true).build();
                imageFile = new File(StorageUtils.getChatPictureDirectory(context), cacheKeyGenerator.generate(uri));
            break;
        }
        }
        else {
            // An empty or null uri is passed to ImageLoader unchanged, which shows the empty-uri
            // drawable. It counts as handled, so no token is requested.
            imageLoader.displayImage(uri, img, DisplayOptions, listener);
            return true;
        }

        if (imageFile != null && imageFile.exists()) {
            String fileUri = Scheme.FILE.wrap(imageFile.getAbsolutePath());
            imageLoader.displayImage(fileUri, img, DisplayOptions, listener);
            return true;
        } else
            return false;
    }

    /**
     * 先尝试以视频方式加载本地文件，如果没有，再找缓存目录里的文件
     */
    private boolean tryLoadLocalWithFallback(String uri, ImageView img,
                                 ImageLoadingListener listener) {
        File imageFile = null;
        File pictureFile = null;
        if (!TextUtils.isEmpty(uri)) {
            switch (Scheme.ofUri(uri)) {
                case FILE:
                    DisplayOptions = new DisplayImageOptions.Builder()
                            .cloneFrom(DisplayOptions).cacheOnDisk(false).build();
                    // A file uri is checked only at its own path; pictureFile stays null, so there
                    // is no second candidate.
                    imageFile = new File(Scheme.FILE.crop(uri));
                    break;
                default:
                    DisplayOptions = new DisplayImageOptions.Builder()
                            .cloneFrom(DisplayOptions).cacheOnDisk(true).build();
                    // Both candidates use the same generated name, so one uri maps to a single
                    // file in each directory.
                    imageFile = new File(StorageUtils.getChatVideoDirectory(context), cacheKeyGenerator.generate(uri));
                    pictureFile = new File(StorageUtils.getChatPictureDirectory(context), cacheKeyGenerator.generate(uri));
                    break;
            }
        } else {
            imageLoader.displayImage(uri, img, DisplayOptions, listener);
            return true;
        }

        // The chat video directory's file wins over the chat picture copy, and only that file is
        // wrapped in both the VIDEO and FILE schemes.
        if (imageFile != null && imageFile.exists()) {
            String fileUri = Scheme.VIDEO.wrap(Scheme.FILE.wrap(imageFile.getAbsolutePath()));
            imageLoader.displayImage(fileUri, img, DisplayOptions, listener);
            return true;
        } else if (pictureFile != null && pictureFile.exists()){
            String fileUri = Scheme.FILE.wrap(pictureFile.getAbsolutePath());
            imageLoader.displayImage(fileUri, img, DisplayOptions, listener);
            return true;
        } else
            return false;
    }

    /**
     * The next tryLoad call clones from these options and changes only cacheOnDisk.
     */
    public void setDisplayOptions(DisplayImageOptions options) {
        DisplayOptions = options;
    }

    public void displayImage(final String url, final ImageView img) {
        // The placeholder goes in at once, before the local lookup or token request can finish.
        img.setImageResource(Drawable.pic);
        if (!tryLoadLocalWithFallback(url, img, null)) {
            // 先获取token，然后获取图片
            final DisplayImageOptions options = DisplayOptions;
            // Unlike the other token requests, this one sends the generated cache name rather than
            // the url, with type 3. The returned data is wrapped in the VIDEO scheme before
            // loading.
            String name = cacheKeyGenerator.generate(url);
            ThirdJarApi.getDownloadToken(context, name, 3,
                    new ICallBack<String>() {
                        @Override
                        public void onRequestDone(ZResult<String> result) {
                            // Only resultCode 0 with non-empty data starts a load; otherwise
                            // Drawable.pic stays in the view.
                            if (result.resultCode == 0
                                    && !TextUtils.isEmpty(result.data)) {
                                imageLoader.displayImage(Scheme.VIDEO.wrap(result.data), img,
                                        options);
                            }
                        }
                    });
        }
    }

    public void displayImageWithListener(String url, ImageView img, ImageLoadingListener listener) {
        // Local lookup only. The result is dropped, so on a miss nothing is displayed and the
        // listener is not called.
        tryLoadLocal(url, img, listener);
    }

    public void displayImageInHolder(String url, final ChatViewHolder holder) {
        // Loads into the holder's statusIcon, and the listener mirrors each load state onto the
        // holder's other views.
        final ImageStateListener listener = new ImageStateListener(this, holder);
        holder.statusIcon.setImageResource(Drawable.pic);
        if (!tryLoadLocal(url, holder.statusIcon, listener)) {
            // Calls the listener's onLoadingStarted by hand so the holder shows its progress state
            // while the token request runs.
            listener.onLoadingStarted(url,holder.statusIcon);
            final DisplayImageOptions options = DisplayOptions;
            // 先获取token，然后获取图片
            ThirdJarApi.getDownloadToken(context, url, 1,
                    new ICallBack<String>() {
                        @Override
                        public void onRequestDone(ZResult<String> result) {
                            // A failed or empty token result starts no load, so the listener gets
                            // no completion or failure callback.
                            if (result.resultCode == 0
                                    && !TextUtils.isEmpty(result.data)) {
                                // ImageLoader now calls the listener itself: onLoadingStarted a
                                // second time, then complete, failed or cancelled.
                                imageLoader.displayImage(result.data, holder.statusIcon,
                                        options, listener);
                            }
                        }
                    });
        }
    }

    // 在图片下载完成前，不要使用此接口
    public void displayCachedImage(String url, ImageView img) {
        // Behaves like displayImageWithListener with no listener: a missing file displays nothing.
        tryLoadLocal(url, img, null);
    }

}
