/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/** A received message: its id, its sender's account, the attribute "msg" and a text body. */
public class EMMessage {
	public boolean isAcked;
	final String msgId;
	final String from;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final MessageBody body;

	EMMessage(String msgId, String from, String payload) {
		this.msgId = msgId;
		this.from = from;
		attributes.put("msg", payload);
		body = new MessageBody(payload);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String v = attributes.get(name);
		if (v == null) {
			throw new EaseMobException("no attribute " + name);
		}
		return v;
	}

	public MessageBody getBody() {
		return body;
	}
}
