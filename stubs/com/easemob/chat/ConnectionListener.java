/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob.chat;

/** Connection events; onDisConnected gets "conflict" when the account logged in elsewhere. */
public interface ConnectionListener {
	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String error);

	void onReConnected();

	void onReConnecting();
}
