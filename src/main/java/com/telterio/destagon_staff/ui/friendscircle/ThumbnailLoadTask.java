/*
 * Carries the image URL and the share scene into a background run, so the activity's handler gets
 * both back together once the image is ready.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads the page's share image off the UI thread as a small JPEG (null when it can't be had) and
 * hands it to the activity's handler as what 0x1111, arg1 the scene.
 */
class ThumbnailLoadTask implements Runnable {
    final WebViewActivity activity;
    private final String imageUrl;
    private final int scene;

    ThumbnailLoadTask(WebViewActivity activity, String imageUrl, int scene) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.scene = scene;
    }

    @Override
    public void run() {
        // The image is scaled to fit 100 by 100 pixels before it is turned into JPEG bytes.
        byte[] thumb = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadJpegBytes(imageUrl, new ImageSize(100, 100), null);
        // The scene travels as arg1 and the bytes as obj, so the handler can finish the share it
        // was asked for.
        activity.handler.obtainMessage(0x1111, scene, 0, thumb).sendToTarget();
    }
}
