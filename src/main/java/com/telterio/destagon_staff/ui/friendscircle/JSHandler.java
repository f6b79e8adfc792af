/*
 * Receives values from page JavaScript, where WebViewActivity exposes it under the name "handler",
 * and writes each one into the matching field of that activity, which shareToWechat later reads to
 * fill the WeChat message.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.webkit.JavascriptInterface;

@SuppressWarnings("unused")
class JSHandler {
    final WebViewActivity activity;
    JSHandler(WebViewActivity activity) {
        this.activity = activity;
    }
    
    @JavascriptInterface
    public void setImage(String img) {
        activity.pageImage = img;
    }

    @JavascriptInterface
    public void setTitle(String title) {
        activity.pageTitle = title;
    }
    
    @JavascriptInterface
    public void setDes(String des) {
        activity.pageDescription = des;
    }
    
    @JavascriptInterface
    public void setWXTitle(String title) {
        activity.wxTitle = title;
    }
}
