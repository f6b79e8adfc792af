/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob.chat;

import android.content.Context;

/** Holds the app's context; its string resource server_base_url addresses the replacement server. */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	static final String DEFAULT_BASE = "http://localhost:18080";
	private volatile Context context;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	/** The app's receivers are ready: messages held back so far are broadcast now. */
	public void setAppInited() {
		EMChatManager.getInstance().appInited();
	}

	Context context() {
		return context;
	}

	String serverBase() {
		Context c = context;
		if (c == null) {
			return DEFAULT_BASE;
		}
		int id = c.getResources().getIdentifier("server_base_url", "string", c.getPackageName());
		String base = id == 0 ? DEFAULT_BASE : c.getString(id);
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}
}
