/*
 * Mirrors one chat image load onto a ChatViewHolder by switching topDivider, progressBar and
 * container. Loading shows the divider and the progress bar and hides the container. Failure and
 * cancellation hide the progress bar and show the divider and the container. Completion hides all
 * three. Each view is null-checked, so a holder lacking any of them still works.
 */
package com.ag.ui.widget.image;

import android.graphics.Bitmap;
import android.view.View;

import com.ag.ui.widget.ChatViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageStateListener implements ImageLoadingListener {

    final ImageDisplayHelper helper;
    ChatViewHolder holder;

    public ImageStateListener(ImageDisplayHelper imageDisplayHelper,
                              ChatViewHolder holder) {
        super();
        helper = imageDisplayHelper;
        this.holder = holder;
    }

    /**
     * ImageDisplayHelper calls this by hand before a token request, and ImageLoader calls it again
     * when the download starts. Setting the same visibility twice has no further effect.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (holder.topDivider != null)
            holder.topDivider
                    .setVisibility(View.VISIBLE);
        if (holder.progressBar != null)
            holder.progressBar
                    .setVisibility(View.VISIBLE);
        if (holder.container != null)
            holder.container.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (holder.topDivider != null)
            holder.topDivider
                    .setVisibility(View.VISIBLE);
        if (holder.progressBar != null)
            holder.progressBar.setVisibility(View.GONE);
        if (holder.container != null)
            holder.container.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike failure and cancellation, this also hides the divider and the container, so only the
     * loaded image remains.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (holder.topDivider != null)
            holder.topDivider.setVisibility(View.GONE);
        if (holder.progressBar != null)
            holder.progressBar.setVisibility(View.GONE);
        if (holder.container != null)
            holder.container.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (holder.topDivider != null)
            holder.topDivider
                    .setVisibility(View.VISIBLE);
        if (holder.progressBar != null)
            holder.progressBar.setVisibility(View.GONE);
        if (holder.container != null)
            holder.container.setVisibility(View.VISIBLE);
    }

}
