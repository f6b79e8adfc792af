/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/** The messages received from one account, by message id. */
public class EMConversation {
	private final Map<String, EMMessage> messages = new LinkedHashMap<String, EMMessage>();

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	synchronized void addMessage(EMMessage m) {
		messages.put(m.msgId, m);
	}
}
