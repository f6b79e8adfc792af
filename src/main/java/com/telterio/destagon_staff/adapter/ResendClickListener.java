/*
 * Handles taps on the failed-state view of a chat row. An own message is set to status 1, saved
 * through MessageChatDao and handed to the send service, and its row is then redrawn in the
 * in-progress state at once. Another user's audio message is set to status 3, saved and passed to
 * the download service.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.MessageChat;
import com.ag.ui.widget.ChatViewHolder;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.tomatotown.app.teacher_phone.R;

class ResendClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private ChatViewHolder holder;
    private int position;

    public ResendClickListener(ChatAdapter owner, int position, ChatViewHolder holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Acts only on the loading_fail view, which is the view ChatAdapter.updateLoadingState
        // attaches this listener to.
        if (v.getId() == R.id.loading_fail) {
            MessageChat chat = owner.getMessage(this.position);
            if (chat != null && holder != null) {
                if (owner.isSelf(chat)) {
                    chat.status = 1;
                    new MessageChatDao(owner.context).updateUploadState(chat);
                    InterfaceTeacherService.startServiceForSendMsg(owner.context, chat);
                    owner.updateLoadingState(chat.status, holder, this.position);
                } else if (chat.contentType == 2) {
                    chat.status = 3;
                    new MessageChatDao(owner.context).updateUploadState(chat);
                    // The row is not redrawn here, so the progress state appears only on the next
                    // getView for this position.
                    InterfaceTeacherService.startServiceForDownloadAudio(owner.context, chat);
                }
            }
        }
    }
}
