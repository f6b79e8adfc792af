/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * The loader: getInstance() the shared instance, init(configuration) configures it,
 * displayImage(uri, view, options[, listener]) shows a picture, loadImageSync(uri, size) loads one
 * on the calling thread, loadJpegBytes(uri, size, options) (only the modified build has it) gives
 * a picture reduced to fit the size as JPEG bytes for upload, clearMemoryCache() empties the
 * memory cache. Sources: file://, content://, assets://, drawable://<resource id>, http(s):// (kept
 * in the disk cache when the options ask) and video://<uri of a video> (a frame of it). Pictures are decoded on a small pool of threads and
 * put into the view on the main thread, with the listener told of start, completion, failure, or
 * cancellation when the view was given another uri meanwhile.
 */
package com.nostra13.universalimageloader.core;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final ImageLoader INSTANCE = new ImageLoader();

    private interface Source { InputStream open() throws IOException; }

    private final Handler main = new Handler(Looper.getMainLooper());
    /** The uri each view waits for; a finished load whose view now waits for another is cancelled. */
    private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Object pauseLock = new Object();
    private boolean paused;
    private ImageLoaderConfiguration config;
    private ThreadPoolExecutor pool;
    private LruCache<String, Bitmap> memory;

    private ImageLoader() { }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Configures the loader (a new configuration replaces the old one). */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        // The library keeps its first configuration and only logs a warning on a second init until
        // destroy() is called. Here, a second init shuts down the old pool and takes the new
        // configuration.
        if (pool != null) pool.shutdown();
        config = configuration;
        BlockingQueue<Runnable> queue = configuration.lifo
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable task) { return offerFirst(task); }
                }
                : new LinkedBlockingQueue<Runnable>();
        pool = new ThreadPoolExecutor(configuration.threads, configuration.threads, 0, TimeUnit.MILLISECONDS,
                queue, task -> {
                    Thread t = new Thread(task, "image-loader");
                    t.setDaemon(true);
                    // The priority is fixed here, whereas the library takes it from the
                    // configuration's threadPriority setting.
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    return t;
                });
        long percent = configuration.memoryPercent > 0 && configuration.memoryPercent < 100 ? configuration.memoryPercent : 12;
        int kilobytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 * percent / 100);
        memory = new LruCache<String, Bitmap>(Math.max(1024, kilobytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) { return Math.max(1, value.getByteCount() / 1024); }
        };
    }

    /** Empties the memory cache. */
    public void clearMemoryCache() {
        if (memory != null) memory.evictAll();
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        displayImage(uri, view, options, null);
    }

    public void displayImage(final String uri, final ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        final ImageLoaderConfiguration cfg = config();
        // Null options get bare defaults here, whereas the library falls back to the
        // configuration's default display options.
        final DisplayImageOptions o = options != null ? options : new DisplayImageOptions();
        final ImageLoadingListener l = listener != null ? listener : new SimpleImageLoadingListener();
        if (TextUtils.isEmpty(uri)) {
            waiting.remove(view);
            onMain(() -> {
                l.onLoadingStarted(uri, view);
                if (o.emptyRes != 0) view.setImageResource(o.emptyRes); else view.setImageDrawable(null);
                l.onLoadingComplete(uri, view, null);
            });
            return;
        }
        final int[] size = targetSize(view);
        final String key = uri + "_" + size[0] + "x" + size[1];
        final Bitmap cached = o.cacheInMemory ? memory.get(key) : null;
        if (cached != null && !cached.isRecycled()) {
            waiting.remove(view);
            onMain(() -> {
                l.onLoadingStarted(uri, view);
                show(o, cached, view);
                l.onLoadingComplete(uri, view, cached);
            });
            return;
        }
        waiting.put(view, uri);
        onMain(() -> {
            l.onLoadingStarted(uri, view);
            if (o.loadingRes != 0) view.setImageResource(o.loadingRes);
            else if (o.resetView) view.setImageDrawable(null);
        });
        pool.execute(() -> {
            waitWhilePaused();
            Bitmap bitmap = null;
            Throwable error = null;
            if (uri.equals(waiting.get(view))) {
                try {
                    bitmap = load(cfg, uri, size[0], size[1], o, false);
                } catch (Throwable t) {
                    error = t;
                    Log.w(TAG, "cannot load " + uri + ": " + t);
                }
                if (bitmap != null && o.cacheInMemory) remember(cfg, uri, key, bitmap);
            }
            final Bitmap result = bitmap;
            final Throwable cause = error;
            main.post(() -> {
                if (!uri.equals(waiting.get(view))) {
                    l.onLoadingCancelled(uri, view);
                    return;
                }
                waiting.remove(view);
                if (result == null) {
                    if (o.failRes != 0) view.setImageResource(o.failRes);
                    l.onLoadingFailed(uri, view, new FailReason(cause));
                } else {
                    show(o, result, view);
                    l.onLoadingComplete(uri, view, result);
                }
            });
        });
    }

    /**
     * Loads on the calling thread a picture reduced to fit the size (either way round) and gives
     * it as JPEG bytes; null when it can't be loaded.
     */
    public byte[] loadJpegBytes(String uri, ImageSize size, DisplayImageOptions options) {
        DisplayImageOptions o = new DisplayImageOptions(options != null ? options : new DisplayImageOptions());
        o.scaleType = ImageScaleType.EXACTLY;
        o.exif = true;
        try {
            Bitmap bitmap = load(config(), uri, size.getWidth(), size.getHeight(), o, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
            return out.toByteArray();
        } catch (Throwable t) {
            Log.w(TAG, "cannot load " + uri + " for upload: " + t);
            return null;
        }
    }

    /** Loads on the calling thread, reduced to about the size; null on failure. */
    public Bitmap loadImageSync(String uri, ImageSize size) {
        return loadSync(uri, size.getWidth(), size.getHeight(), null);
    }

    /** Plumbing for loadImageSync: loads on the calling thread; null on failure. */
    private Bitmap loadSync(String uri, int width, int height, DisplayImageOptions options) {
        try {
            // As in displayImage, missing options mean bare defaults, not the configuration's
            // default display options that the library's loadImageSync uses.
            return load(config(), uri, width, height, options != null ? options : new DisplayImageOptions(), false);
        } catch (Throwable t) {
            Log.w(TAG, "cannot load " + uri + ": " + t);
            return null;
        }
    }

    /** Plumbing for the scroll listener (PauseOnScrollListener): hold waiting loads. */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    /** Plumbing for the scroll listener (PauseOnScrollListener): let waiting loads go. */
    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private synchronized ImageLoaderConfiguration config() {
        // The library throws IllegalStateException when it is used before init. This stub instead
        // configures itself from the running application with a default configuration.
        if (config == null) {
            Context app = ActivityThread.currentApplication();
            if (app == null) throw new IllegalStateException("image loader not configured and no application running");
            init(new ImageLoaderConfiguration.Builder(app).build());
        }
        return config;
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void remember(ImageLoaderConfiguration cfg, String uri, String key, Bitmap bitmap) {
        if (cfg.oneSizeInMemory) {
            for (String k : memory.snapshot().keySet()) {
                if (k.startsWith(uri + "_") && !k.equals(key)) memory.remove(k);
            }
        }
        memory.put(key, bitmap);
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run(); else main.post(task);
    }

    private static void show(DisplayImageOptions o, Bitmap bitmap, ImageView view) {
        if (o.displayer != null) o.displayer.display(bitmap, view); else view.setImageBitmap(bitmap);
    }

    /** The view's size, else its layout size, else the screen's. */
    private static int[] targetSize(ImageView view) {
        int w = view.getWidth(), h = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (w <= 0 && lp != null && lp.width > 0) w = lp.width;
        if (h <= 0 && lp != null && lp.height > 0) h = lp.height;
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return new int[] {w > 0 ? w : dm.widthPixels, h > 0 ? h : dm.heightPixels};
    }

    private Bitmap load(ImageLoaderConfiguration cfg, String uri, int w, int h, DisplayImageOptions o, boolean eitherWayRound) throws IOException {
        final Context context = cfg.context;
        switch (Scheme.ofUri(uri)) {
            case FILE: {
                final String path = Scheme.FILE.crop(uri);
                return decode(() -> new FileInputStream(path), w, h, o, o.exif ? path : null, eitherWayRound);
            }
            case CONTENT:
                return decode(() -> context.getContentResolver().openInputStream(Uri.parse(uri)), w, h, o, null, eitherWayRound);
            case ASSETS:
                return decode(() -> context.getAssets().open(Scheme.ASSETS.crop(uri)), w, h, o, null, eitherWayRound);
            case DRAWABLE:
                return drawable(context, Integer.parseInt(Scheme.DRAWABLE.crop(uri)), w, h, o);
            case HTTP:
            case HTTPS:
                return decode(remote(cfg, uri, o), w, h, o, null, eitherWayRound);
            case VIDEO:
                return videoFrame(Scheme.VIDEO.crop(uri), w, h);
            default:
                throw new IOException("unsupported uri: " + uri);
        }
    }

    /** A downloaded picture: from the disk cache when the options keep pictures on disk. */
    private Source remote(ImageLoaderConfiguration cfg, String uri, DisplayImageOptions o) throws IOException {
        UnlimitedDiskCache cache = o.diskCache != null ? o.diskCache : cfg.diskCache;
        if (o.cacheOnDisk && cache != null) {
            String name = cfg.names.generate(uri);
            File file = cache.file(name);
            if (!file.isFile()) {
                boolean global = cache == cfg.diskCache;
                file = cache.save(name, download(uri), global ? cfg.diskCacheBytes : 0, global ? cfg.diskCacheFiles : 0);
            }
            final File cached = file;
            return () -> new FileInputStream(cached);
        }
        final byte[] data = download(uri);
        return () -> new ByteArrayInputStream(data);
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " for " + uri);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads the size first, decodes subsampled for the target, turns by the EXIF orientation
     * (exifPath given) and, for EXACTLY, scales down to fit inside the target.
     */
    private static Bitmap decode(Source source, int w, int h, DisplayImageOptions o, String exifPath, boolean eitherWayRound)
            throws IOException {
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, bo);
        }
        if (bo.outWidth <= 0 || bo.outHeight <= 0) throw new IOException("not a picture");
        int rotation = exifPath != null ? exifRotation(exifPath) : 0;
        int sw = rotation % 180 == 0 ? bo.outWidth : bo.outHeight;
        int sh = rotation % 180 == 0 ? bo.outHeight : bo.outWidth;
        if (eitherWayRound && (sw > sh) != (w > h)) {
            int t = w;
            w = h;
            h = t;
        }
        int sample = w > 0 && h > 0 ? Math.max(1, Math.min(sw / w, sh / h)) : 1;
        if (o.scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2) sample = Integer.highestOneBit(sample);
        bo.inJustDecodeBounds = false;
        bo.inSampleSize = sample;
        bo.inPreferredConfig = o.config != null ? o.config : Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try (InputStream in = source.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, bo);
        }
        if (bitmap == null) throw new IOException("cannot decode the picture");
        Matrix m = new Matrix();
        if (rotation != 0) m.postRotate(rotation);
        if (o.scaleType == ImageScaleType.EXACTLY && w > 0 && h > 0) {
            int bw = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
            int bh = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
            float scale = Math.min((float) w / bw, (float) h / bh);
            if (scale < 1f) m.postScale(scale, scale);
        }
        return transform(bitmap, m);
    }

    private static int exifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A drawable resource as a picture: a copy of a bitmap one, any other drawn. */
    private static Bitmap drawable(Context context, int id, int w, int h, DisplayImageOptions o) throws IOException {
        Drawable d = context.getResources().getDrawable(id, context.getTheme());
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap shared = ((BitmapDrawable) d).getBitmap();
            return shared.copy(o.config != null ? o.config : Bitmap.Config.ARGB_8888, false);
        }
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
        if (dw <= 0 || dh <= 0) throw new IOException("drawable " + id + " has no size");
        Bitmap bitmap = Bitmap.createBitmap(dw, dh, o.config != null ? o.config : Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, dw, dh);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A frame of the video at the inner uri (a file path, file:// or http(s)://), fitted to the size. */
    private static Bitmap videoFrame(String inner, int w, int h) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Scheme scheme = Scheme.ofUri(inner);
            if (scheme == Scheme.HTTP || scheme == Scheme.HTTPS) {
                retriever.setDataSource(inner, new HashMap<String, String>());
            } else {
                retriever.setDataSource(scheme == Scheme.FILE ? Scheme.FILE.crop(inner) : inner);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) throw new IOException("no frame in " + inner);
            Matrix m = new Matrix();
            float scale = w > 0 && h > 0 ? Math.min((float) w / frame.getWidth(), (float) h / frame.getHeight()) : 1f;
            if (scale < 1f) m.postScale(scale, scale);
            return transform(frame, m);
        } catch (RuntimeException e) {
            throw new IOException("cannot read video " + inner, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released anyway
            }
        }
    }

    private static Bitmap transform(Bitmap bitmap, Matrix m) {
        if (m.isIdentity()) return bitmap;
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (out != bitmap) bitmap.recycle();
        return out;
    }
}
