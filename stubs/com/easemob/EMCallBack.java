/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
