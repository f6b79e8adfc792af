/*
 * Caches the avatar, name and delete-badge views of one MemberAdapter cell.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MemberViewHolder {
    ImageView avatar;
    TextView name;
    View deleteView;
}
