/*
 * Stand-in for the chat cloud's SDK, which can't be had; its cloud is the replacement server's push
 * queue (stub.server.ReplacementServer, routes /chat/...). Only the members the app calls.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login, logout and the receiving side. While logged in, a background thread polls the account's
 * queue; each PayLoad becomes an EMMessage (attribute "msg" = the PayLoad JSON) in the sender's
 * conversation and a new-message broadcast with the extras "msgid" and "from". A stale session
 * (the account logged in elsewhere) reaches the connection listeners as onDisConnected("conflict").
 */
public class EMChatManager {
	static final int ERROR_NETWORK = -1001, ERROR_CREDENTIALS = -1005;
	static final long POLL_MILLIS = 500;
	private static final EMChatManager INSTANCE = new EMChatManager();

	private EMChatOptions options = new EMChatOptions();
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMMessage> heldBack = new ArrayList<EMMessage>();
	private boolean appInited;
	private volatile String session, user, password;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public String getNewMessageBroadcastAction() {
		return packageName() + ".chat.NEW_MESSAGE";
	}

	public String getOfflineMessageBroadcastAction() {
		return packageName() + ".chat.OFFLINE_MESSAGE";
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	public void login(final String user, final String password, final EMCallBack callback) {
		// A new login supersedes the current one: its poller stops without reporting a conflict,
		// and listeners of the earlier login are dropped (the app adds one after each login).
		session = null;
		listeners.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonObject r = post("/chat/login", account(user, password));
				if (r == null) {
					callback.onError(ERROR_NETWORK, "chat server not reachable");
				} else if (code(r) != 0) {
					callback.onError(code(r), r.has("message") ? r.get("message").getAsString() : "login failed");
				} else {
					EMChatManager.this.user = user;
					EMChatManager.this.password = password;
					startPolling(r.get("session").getAsString());
					callback.onSuccess();
				}
			}
		}, "chat-login").start();
	}

	public void logout() {
		final String s = session;
		session = null; // the poller stops on its next turn
		listeners.clear();
		if (s != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JsonObject o = new JsonObject();
					o.addProperty("session", s);
					post("/chat/logout", o);
				}
			}, "chat-logout").start();
		}
	}

	synchronized void appInited() {
		appInited = true;
		for (EMMessage m : heldBack) {
			broadcast(m);
		}
		heldBack.clear();
	}

	private void startPolling(final String newSession) {
		session = newSession;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String mine = newSession;
				while (mine.equals(session)) {
					JsonObject o = new JsonObject();
					o.addProperty("session", mine);
					JsonObject r = post("/chat/poll", o);
					if (r != null && code(r) == 1) { // logged in elsewhere
						if (mine.equals(session)) {
							session = null;
							disconnected("conflict");
						}
						return;
					}
					if (r != null && code(r) == 2) { // the server forgot the session: log in again
						JsonObject l = post("/chat/login", account(user, password));
						if (l == null || code(l) != 0 || !mine.equals(session)) {
							if (mine.equals(session)) {
								session = null;
								disconnected("login again failed");
							}
							return;
						}
						mine = l.get("session").getAsString();
						session = mine;
					}
					if (r != null && code(r) == 0) {
						for (JsonElement e : r.getAsJsonArray("items")) {
							JsonObject item = e.getAsJsonObject();
							received(new EMMessage(item.get("id").getAsString(), item.get("from").getAsString(),
									item.get("msg").getAsString()));
						}
					}
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException x) {
						return;
					}
				}
			}
		}, "chat-poll");
		t.setDaemon(true);
		t.start();
	}

	private synchronized void received(EMMessage m) {
		getConversation(m.from).addMessage(m);
		if (appInited) {
			broadcast(m);
		} else {
			heldBack.add(m);
		}
	}

	private void broadcast(EMMessage m) {
		final Context c = EMChat.getInstance().context();
		if (c == null) {
			return;
		}
		final Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(c.getPackageName());
		intent.putExtra("msgid", m.msgId);
		intent.putExtra("from", m.from);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a plain broadcast: Robolectric mixes up the results of ordered broadcasts sent back
				// to back to one receiver ("Broadcast already finished"), and the app aborts none
				c.sendBroadcast(intent);
			}
		});
	}

	private void disconnected(final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionListener l : listeners) {
					try {
						l.onDisConnected(error);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private static String packageName() {
		Context c = EMChat.getInstance().context();
		return c == null ? "chat" : c.getPackageName();
	}

	private static JsonObject account(String user, String password) {
		JsonObject o = new JsonObject();
		o.addProperty("account", user);
		o.addProperty("password", password);
		return o;
	}

	private static int code(JsonObject r) {
		return r.has("code") ? r.get("code").getAsInt() : -1;
	}

	/** POSTs JSON to the replacement server; null when it can't be reached or answers no JSON. */
	private static JsonObject post(String path, JsonObject body) {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(EMChat.getInstance().serverBase() + path).openConnection();
			http.setConnectTimeout(5000);
			http.setReadTimeout(10000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			JsonElement e = JsonParser.parseString(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}
}
