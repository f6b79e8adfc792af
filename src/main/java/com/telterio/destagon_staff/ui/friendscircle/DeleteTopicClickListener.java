/*
 * Handles a tap on a topic's delete text by asking the adapter to confirm the deletion.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;

import com.ag.server.kg.model.Topic;

class DeleteTopicClickListener implements View.OnClickListener{

    final FriendsCircleAdapter adapter;
    private int position;
    public DeleteTopicClickListener(FriendsCircleAdapter adapter,int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        Topic topic = adapter.getTopic(position);
        // Ownership is checked again at click time: the author must match the current user on both
        // id and roleType, or the tap does nothing.
        if (topic != null && topic.getAccount() != null
                && topic.getAccount().id == adapter.currentUser.id
                && topic.getAccount().roleType == adapter.currentUser.roleType) {
            adapter.confirmDeleteTopic(topic);
        }
    }
}
