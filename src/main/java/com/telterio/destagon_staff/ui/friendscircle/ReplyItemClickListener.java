/*
 * Handles a tap on a reply row by fetching the reply and the topic behind the list. It asks the
 * FriendsCircleAdapter to confirm deletion only when the reply's account id and role type both
 * match the adapter's current user.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ag.server.kg.model.Reply;
import com.ag.server.kg.model.Topic;

class ReplyItemClickListener implements OnItemClickListener {
	final FriendsCircleAdapter adapter;

	ReplyItemClickListener(FriendsCircleAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Reply reply = (Reply) parent.getItemAtPosition(position);
		Topic topic = null;
		if (parent.getAdapter() != null) {
			// The cast assumes the tapped list is backed by a ReplyAdapter.
			topic = ((ReplyAdapter) parent.getAdapter()).getTopic();
		}
		if (topic != null && reply != null && reply.getAccountid () == adapter.currentUser.id
				&& reply.getRoleType() == adapter.currentUser.roleType) {
			adapter.confirmDeleteReply(topic, reply);
		}
	}
}
