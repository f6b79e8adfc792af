/*
 * Stand-in for the WeChat SDK's web page object. The WeChat app is a host program that can't be
 * had here; own code, written from the app's caller (WebViewActivity).
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
