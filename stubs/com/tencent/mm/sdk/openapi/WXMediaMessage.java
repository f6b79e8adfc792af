/*
 * Stand-in for the WeChat SDK's media message. The WeChat app is a host program that can't be had
 * here; own code, written from the app's caller (WebViewActivity).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    final WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
