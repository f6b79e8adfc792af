/*
 * Holds the views of one FriendAddAdapter row: the label and value pairs from the nickname and
 * phone sub-rows, and the three action buttons whose visibility the adapter switches on each bind.
 */
package com.telterio.destagon_staff.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FriendAddViewHolder {
    TextView title;
    TextView subtitle;
    ImageView image;

    TextView nickLabel;
    TextView nickValue;
    TextView phoneLabel;
    TextView phoneValue;

    Button callButton;
    Button sendButton;
    Button addButton;
    final FriendAddAdapter adapter;

    FriendAddViewHolder(FriendAddAdapter adapter) {
        this.adapter = adapter;
    }

}
