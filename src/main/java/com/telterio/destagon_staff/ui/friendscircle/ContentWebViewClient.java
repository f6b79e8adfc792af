/*
 * Sets WebViewActivity's pageLoaded flag when the WebView reports that a page has finished.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Lets sharing start once a page has finished loading.
 */
class ContentWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    ContentWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This class never clears the flag, so it stays true for later loads.
        activity.pageLoaded = true;
    }
}
