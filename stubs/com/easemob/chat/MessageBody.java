/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob.chat;

/** A message's text body; toString() is the text (here the PayLoad JSON). */
public class MessageBody {
	private final String text;

	MessageBody(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
