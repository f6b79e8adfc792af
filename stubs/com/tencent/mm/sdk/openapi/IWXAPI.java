/*
 * Stand-in for the API handle of the WeChat SDK. The WeChat app is a host program that can't be
 * had here; own code, written from the app's callers (ChatAlertDialog, WebViewActivity).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
