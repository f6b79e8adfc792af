/*
 * Runs on the thread whose looper it was created with. For a message whose what is 0x1111 it
 * closes the loading dialog and shares through the activity, with arg1 as the scene and obj, if
 * present, as the thumbnail bytes; any other message is ignored.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.os.Handler;
import android.os.Message;

import com.ag.common.media.DialogHelper;

class ShareHandler extends Handler {
    final WebViewActivity activity;
    ShareHandler(WebViewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x1111:
                DialogHelper.dismissLoading();
                activity.shareToWechat(msg.arg1, msg.obj != null ? (byte[]) msg.obj
                        : null);
                break;

            default:
                break;
        }
    }
}
