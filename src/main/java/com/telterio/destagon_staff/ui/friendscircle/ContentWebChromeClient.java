/*
 * Feeds the WebView's load progress, from 0 to 100, into WebViewActivity's progressBar.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the activity's progress bar, hidden once complete.
 */
class ContentWebChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    ContentWebChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        // At 100 the bar is hidden. Any lower value, such as a new load starting, shows it again.
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
