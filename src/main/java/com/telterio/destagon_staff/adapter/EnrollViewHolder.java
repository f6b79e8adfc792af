package com.telterio.destagon_staff.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the cached icon, name and summary views for one enrollment row.
 */
class EnrollViewHolder {
    ImageView icon;
    TextView name;
    TextView summary;
    final EnrollInfoAdapter host;

    EnrollViewHolder(EnrollInfoAdapter host) {
        this.host = host;
    }
}
