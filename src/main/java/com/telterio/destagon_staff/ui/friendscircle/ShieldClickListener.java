/*
 * Toggles whether the author of the topic at a fixed list position is shielded, based on the
 * topic's shield flag. A flag of 0 sends a create-shield request through TopicService, and any
 * other value sends a remove-shield request. The clicked view is disabled first and handed to the
 * matching callback together with the topic.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.view.View.OnClickListener;

import com.ag.request.TopicService;
import com.ag.server.kg.model.Topic;
import com.ag.server.kg.model.User;

class ShieldClickListener implements OnClickListener {
	final FriendsCircleAdapter adapter;
	private int position;

	public ShieldClickListener(FriendsCircleAdapter adapter, int position) {
		this.adapter = adapter;
		// Only the position is stored, and the topic is looked up again at click time, so the
		// adapter's data at this position decides what is toggled.
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Topic topic = adapter.getTopic(position);
		User account = topic == null ? null : topic.getAccount();
		// Nothing happens if there is no topic at this position or the topic has no author
		// account.
		if (topic == null || account == null) {
			return;
		}
		if (topic.getShield() == 0) { // 屏蔽用户
			v.setEnabled(false);
			TopicService.createShield(adapter.context,
					topic.getId(), account.id, account.roleType, adapter.currentUser.id,
					new ShieldCallback(this, v, topic));
		} else { // 取消屏蔽用户
			v.setEnabled(false);
			TopicService.removeShield(adapter.context,
					topic.getId(), adapter.currentUser.id, new UnshieldCallback(this, v,
							topic));
		}
	}
}
