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
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.e_2;
import com.nostra13.universalimageloader.core.f;

import java.io.File;

/**
 * Shows images through the shared f.a() loader, first from a local file and otherwise through a
 * download token request. DisplayOptions is shared and rebuilt on every local lookup.
 */
public class ImageDisplayHelper {

    private Context context;

    public ImageDisplayHelper(Context context) {
        this.context = context;

        imageLoader = f.a();

        // diskCache sits on the b.f.c(context) directory, and tryLoadLocal looks for files there
        // under the same cacheKeyGenerator names.
        com.nostra13.universalimageloader.a.a.a.b diskCache = new com.nostra13.universalimageloader.a.a.a.b(
                com.nostra13.universalimageloader.b.f.c(context));

        DisplayOptions = new e_2().a(Drawable.pic).b(Drawable.pic)
                .c(Drawable.pic).a(ImageScaleType.IN_SAMPLE_INT).b(true)
                .a(diskCache).d(true).a();
        cacheKeyGenerator = new com.nostra13.universalimageloader.a.a.b.b();
    }

    f imageLoader;
    d_2 DisplayOptions;
    private com.nostra13.universalimageloader.a.a.b.b cacheKeyGenerator;

    /**
     * Returns true when a load was started and false only when the derived file does not exist.
     * Each call replaces DisplayOptions, so later loads through this helper use the c(...) value
     * set by the latest call. Token callbacks still pending keep the options of their own call.
     */
    private boolean tryLoadLocal(String uri, ImageView img,
                                 com.nostra13.universalimageloader.core.d.a_2 listener) {
        File imageFile = null;
        if (!TextUtils.isEmpty(uri)) {
            switch (Scheme.ofUri(uri)) {
                case FILE:
                    DisplayOptions = new e_2()
                            .a(DisplayOptions).c(false).a();
                    imageFile = new File(Scheme.FILE.crop(uri));
                    break;
                default:
                DisplayOptions = new e_2()
                        .a(DisplayOptions).c(true).a();
                // Any scheme other than FILE maps to a cache file named by the key of the full
                // uri.
                imageFile = new File(com.nostra13.universalimageloader.b.f.c(context), cacheKeyGenerator.a(uri));;
            break;
        }
        }
        else {
            // An empty or null uri skips the file lookup and goes straight to the loader,
            // returning true, so no token request is ever made for it.
            imageLoader.a(uri, img, DisplayOptions, listener);
            return true;
        }

        if (imageFile != null && imageFile.exists()) {
            String fileUri = Scheme.FILE.wrap(imageFile.getAbsolutePath());
            imageLoader.a(fileUri, img, DisplayOptions, listener);
            return true;
        } else
            return false;
    }

    /**
     * 先尝试以视频方式加载本地文件，如果没有，再找缓存目录里的文件
     */
    private boolean tryLoadLocalWithFallback(String uri, ImageView img,
                                 com.nostra13.universalimageloader.core.d.a_2 listener) {
        File imageFile = null;
        File imageFileMomery = null;
        if (!TextUtils.isEmpty(uri)) {
            switch (Scheme.ofUri(uri)) {
                case FILE:
                    DisplayOptions = new e_2()
                            .a(DisplayOptions).c(false).a();
                    imageFile = new File(Scheme.FILE.crop(uri));
                    break;
                default:
                    DisplayOptions = new e_2()
                            .a(DisplayOptions).c(true).a();
                    imageFile = new File(com.nostra13.universalimageloader.b.f.e(context), cacheKeyGenerator.a(uri));;
                    imageFileMomery = new File(com.nostra13.universalimageloader.b.f.c(context), cacheKeyGenerator.a(uri));
                    break;
            }
        } else {
            imageLoader.a(uri, img, DisplayOptions, listener);
            return true;
        }

        // The b.f.e(context) file wins over the b.f.c(context) copy, and only that file is wrapped
        // in both the VIDEO and FILE schemes.
        if (imageFile != null && imageFile.exists()) {
            String fileUri = Scheme.VIDEO.wrap(Scheme.FILE.wrap(imageFile.getAbsolutePath()));
            imageLoader.a(fileUri, img, DisplayOptions, listener);
            return true;
        } else if (imageFileMomery != null && imageFileMomery.exists()){
            String fileUri = Scheme.FILE.wrap(imageFileMomery.getAbsolutePath());
            imageLoader.a(fileUri, img, DisplayOptions, listener);
            return true;
        } else
            return false;
    }

    public void setDisplayOptions(d_2 options) {
        DisplayOptions = options;
    }

    /**
     * The view shows pic until a local load starts or the token callback delivers a URI.
     */
    public void displayImage(final String url, final ImageView img) {
        img.setImageResource(Drawable.pic);
        if (!tryLoadLocalWithFallback(url, img, null)) {
            // 先获取token，然后获取图片
            final d_2 options = DisplayOptions;
            String name = cacheKeyGenerator.a(url);
            ThirdJarApi.getDownloadToken(context, name, 3,
                    new ICallBack<String>() {
                        @Override
                        public void onRequestDone(ZResult<String> result) {
                            // A nonzero resultCode or empty data leaves pic in place. The remote
                            // load has no listener attached.
                            if (result.resultCode == 0
                                    && !TextUtils.isEmpty(result.data)) {
                                imageLoader.a(Scheme.VIDEO.wrap(result.data), img,
                                        options);
                            }
                        }
                    });
        }
    }

    /**
     * Shows only local or cached files. When tryLoadLocal returns false, no download is started.
     */
    public void displayImageWithListener(String url, ImageView img, com.nostra13.universalimageloader.core.d.a_2 listener) {
        tryLoadLocal(url, img, listener);
    }

    public void displayImageInHolder(String url, final ChatViewHolder holder) {
        final ImageStateListener listener = new ImageStateListener(this, holder);
        holder.statusIcon.setImageResource(Drawable.pic);
        if (!tryLoadLocal(url, holder.statusIcon, listener)) {
            // Calls the listener's two-argument a by hand so the holder shows its progress state
            // while the token request runs.
            listener.a(url,holder.statusIcon);
            final d_2 options = DisplayOptions;
            // 先获取token，然后获取图片
            ThirdJarApi.getDownloadToken(context, url, 1,
                    new ICallBack<String>() {
                        @Override
                        public void onRequestDone(ZResult<String> result) {
                            if (result.resultCode == 0
                                    && !TextUtils.isEmpty(result.data)) {
                                imageLoader.a(result.data, holder.statusIcon,
                                        options, listener);
                            }
                        }
                    });
        }
    }

    // 在图片下载完成前，不要使用此接口
    public void displayCachedImage(String url, ImageView img) {
        tryLoadLocal(url, img, null);
    }

}
