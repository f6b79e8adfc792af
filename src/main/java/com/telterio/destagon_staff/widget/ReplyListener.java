/*
 * Implemented by whoever shows a ReplyInputView. content is already trimmed and may be empty, and
 * sendView is the send button.
 */
package com.telterio.destagon_staff.widget;

import android.view.View;

import com.ag.server.kg.model.Topic;

/**
 * Told when the send button of a ReplyInputView is pressed, with the text typed for the topic.
 */
public interface ReplyListener {
	void onReply(View sendView, String content, Topic topic);
}
