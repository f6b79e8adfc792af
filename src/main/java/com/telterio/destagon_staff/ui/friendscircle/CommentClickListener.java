/*
 * Opens the adapter's shared reply input for the topic at the stored position. The topic is looked
 * up when the comment button is clicked, not when the row is bound.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;

class CommentClickListener implements View.OnClickListener{

    final FriendsCircleAdapter adapter;
    private int position;
    public CommentClickListener(FriendsCircleAdapter adapter,int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
            adapter. replyInputView.show(v, adapter.getTopic(position));
    }
}
