/*
 * Stand-in for the WeChat SDK's factory. The WeChat app is a host program that can't be had here,
 * so the handle it makes answers as an installed WeChat whose API level (0x21020001) allows
 * timeline sharing, and accepts every request, logging what it was sent. Own code, written from
 * the app's callers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public final class WXAPIFactory {
    private static final String TAG = "WeChatStandIn";
    private static final int SUPPORTED_API = 0x21020001;

    private WXAPIFactory() { }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage m = req == null ? null : req.message;
                Log.i(TAG, "sendReq app=" + (registered != null ? registered : appId)
                        + (req == null ? " (null request)" : " transaction=" + req.transaction + " scene=" + req.scene)
                        + (m == null ? "" : " title=" + m.title + " description=" + m.description
                        + " url=" + (m.mediaObject == null ? null : m.mediaObject.webpageUrl)
                        + " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes"));
                // Every request is accepted; the SDK refuses one whose message fails its checks,
                // such as a thumbnail over 32 KB.
                return true;
            }
        };
    }
}
