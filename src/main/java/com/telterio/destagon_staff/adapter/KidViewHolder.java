/*
 * Caches the name and avatar views of one kid row, and is stored as that row's tag by KidAdapter.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class KidViewHolder {
    final KidAdapter adapter;

    TextView nameView;
    ImageView avatarView;

    KidViewHolder(KidAdapter adapter) {
        this.adapter = adapter;
    }
}
