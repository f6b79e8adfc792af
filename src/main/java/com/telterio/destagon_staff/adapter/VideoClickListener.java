/*
 * Opens the video player for one video message when it is tapped. The message is fetched again by
 * position at click time, so a missing message, another content type or empty content does
 * nothing.
 */
package com.telterio.destagon_staff.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ag.server.kg.model.MessageChat;
import com.telterio.destagon_staff.mediarecord.VideoPlayerActivity;

class VideoClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private int position;

    public VideoClickListener(ChatAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MessageChat chat = owner.getMessage(position);
        if (chat != null && chat.contentType == 3 && !TextUtils.isEmpty(chat.content)) {
            VideoPlayerActivity.start(owner.context, chat);
        }
    }
}
