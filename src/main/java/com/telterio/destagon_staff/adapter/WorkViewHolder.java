/*
 * Caches the progress bar, description, type image, status icon and time views of one WorkAdapter
 * row, stored as the row's tag.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class WorkViewHolder {
    ProgressBar progressBar;
    TextView description;
    ImageView typeImage;
    ImageView icon;
    TextView time;
    final WorkAdapter adapter;

    WorkViewHolder(WorkAdapter adapter) {
        this.adapter = adapter;
    }

}
