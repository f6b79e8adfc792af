/*
 * Caches the title, last-message and unread-count views of one recent-chat row, stored as its tag
 * by LatelyChatAdapter.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.TextView;

class LatelyChatViewHolder {
    final LatelyChatAdapter adapter;

    TextView titleView;
    TextView lastMessageView;
    TextView unreadView;

    LatelyChatViewHolder(LatelyChatAdapter adapter) {
        this.adapter = adapter;
    }
}
