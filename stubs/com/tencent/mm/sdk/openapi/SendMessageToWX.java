/*
 * Stand-in for the WeChat SDK's send-message request. The WeChat app is a host program that can't
 * be had here; own code, written from the app's caller (WebViewActivity).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() { }

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        /** 0 to a chat, 1 to the timeline. */
        public int scene;
    }
}
