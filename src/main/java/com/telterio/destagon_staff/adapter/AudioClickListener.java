/*
 * Plays the voice clip of one chat row when it is tapped. The message is fetched again by position
 * at click time, so a position that no longer exists, a non-audio message or empty content does
 * nothing.
 */
package com.telterio.destagon_staff.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ag.cache.LoginCache;
import com.ag.common.media.VoiceRecorder;
import com.ag.server.kg.model.MessageChat;

class AudioClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private int position;
    private ImageView imageView;

    public AudioClickListener(ChatAdapter owner, int position, ImageView imageView) {
        this.owner = owner;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        MessageChat chat = owner.getMessage(position);
        if (chat != null && chat.contentType == 2 && !TextUtils.isEmpty(chat.content)) {
            int type;
            // Type 0 marks the current user's own clip. This compares only the sender id, not the
            // sender type that ChatAdapter.isSelf also checks.
            if (chat.senderId == LoginCache.getCurrentUserId(owner.context)) {
                type = 0;
            } else {
                type = 1;
            }

            VoiceRecorder.getInstance().play(owner.context, chat.content, imageView, type);
        }
    }
}
