/*
 * Opens the image viewer for one picture message when it is tapped, passing a one-item list and
 * start index 0. The message is fetched again by position at click time, so a missing message, a
 * non-picture message or empty content does nothing.
 */
package com.telterio.destagon_staff.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

class PicClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private int position;

    public PicClickListener(ChatAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MessageChat chat = owner.getMessage(position);

        if (chat != null && chat.contentType == 1 && !TextUtils.isEmpty(chat.content)) {
            ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
            VideoInfo videoInfo;
            // Status 0 passes content unchanged, and any other status passes it wrapped with the
            // image loader's file scheme. This differs from bindPicture, which uses the file
            // scheme only for statuses 1 and 2.
            if (chat.status != 0) {
                videoInfo = new VideoInfo(ImageDownloader.Scheme.FILE.wrap(chat.content));
                videoInfoList.add(videoInfo);
            } else {
                videoInfo = new VideoInfo(chat.content);
                videoInfoList.add(videoInfo);
            }
            ActivityImageShowCircle.startView(owner.context, 0, videoInfoList);
        }
    }
}
