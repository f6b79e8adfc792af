/*
 * Starts server calls after a connectivity check. Offline, each request sets resultCode 4 and
 * reports the result at once on the calling thread, without touching the network. Online, it hands
 * the call to the ZMyThreadPool singleton, which fetches, parses and delivers the result. Delivery
 * is either an Android Handler message whose obj is the ZResult, or an ICallBack. The Handler
 * overloads differ in the what value they use and in whether a group id or a local MessageChat
 * travels with the request.
 */
package com.ag.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ag.common.media.InputUtils;
import com.ag.server.kg.model.MessageChat;
import com.google.gson.reflect.TypeToken;

public class ZBaseService {

	/**
	 * Protected path fragments that subclasses can use when building operation URLs.
	 */
	protected static final String SERVER_NAME = "/DistagonServer";
	protected static final String BANNER_NAME = "/banner_client.php";

	public static <T> void request(Context context, String params,
			String operationURL, ZResult<T> zResult,
			TypeToken<T> typeToken, Handler handler) {
		if (InputUtils.checkNetwork(context, false)) {
			ZMyThreadPool.getInstance().startThreadWithHandler(context,
					operationURL, params, zResult,typeToken, handler);
		} else {
			zResult.resultCode = 4;
			Message message = new Message();
			message.obj = zResult;
			// The handler sees the same what offline as online.
			message.what = ZMyThreadPool.HANDLE_THREAD_WHAT;
			handler.sendMessage(message);
		}
	}

	public static <T> void request(Context context, String params,
			String operationURL, ZResult<T> zResult,
			TypeToken<T> typeToken,Handler handler, int which) {
		if (InputUtils.checkNetwork(context, false)) {
			ZMyThreadPool.getInstance().startThreadWithHandler(context,
					operationURL, params, zResult,typeToken, handler, which);
		} else {
			zResult.resultCode = 4;
			Message message = new Message();
			message.obj = zResult;
			// Offline, the message carries the caller's which, just as the online path does.
			message.what = which;
			handler.sendMessage(message);
		}

	}

	public static <T> void request(Context context, long groupId, String params,
			String operationURL, ZResult<T> zResult,TypeToken<T> typeToken,
			Handler handler, int which) {
		if (InputUtils.checkNetwork(context, false)) {
			ZMyThreadPool.getInstance().startThreadWithHandler(context, groupId,
					operationURL, params, zResult,typeToken, handler, which);
		} else {
			zResult.resultCode = 4;
			Message message = new Message();
			message.obj = zResult;
			message.what = which;
			handler.sendMessage(message);
		}

	}

	public static <T> void request(Context context, String params,
			MessageChat messageChat, String operationURL, ZResult<T> zResult,
			TypeToken<T> typeToken, Handler handler, int which) {
		if (InputUtils.checkNetwork(context, false)) {
			ZMyThreadPool.getInstance().startThreadWithHandler(context,
					messageChat, operationURL, params, zResult,typeToken, handler, which);
		} else {
			zResult.resultCode = 4;
			Message message = new Message();
			// Offline, the caller still gets its local message back in t, unchecked-cast to T; the
			// pooled path also returns it when the reply is not a usable MessageChat.
			zResult.t = (T) messageChat;
			message.obj = zResult;
			message.what = which;
			handler.sendMessage(message);
		}
	}

	public static <T> void request(Context context, String params,
			String operationURL, ZResult<T> zResult, TypeToken<T> typeToken, ICallBack<T> cb) {
		request(context, params, operationURL, zResult, typeToken, cb, true);
	}

	public static <T> void request(Context context, String params,
			String operationURL, ZResult<T> zResult,TypeToken<T> typeToken,
			ICallBack<T> cb, boolean isAsyn) {
		if (InputUtils.checkNetwork(context, false)) {
			if (isAsyn) {
				ZMyThreadPool.getInstance().startThread(context, operationURL,
						params, zResult, typeToken, cb);
			} else {
				// Blocks the current thread for the whole request, the parse and the callback.
				ZMyThreadPool.getInstance().startImmediate(context,
						operationURL, params, zResult, typeToken, cb);
			}
		} else {
			zResult.resultCode = 4;
			// The offline callback runs synchronously, before request returns.
			cb.onRequestDone(zResult);
		}

	}

	/**
	 * Receives the filled ZResult; on the pooled asynchronous path it runs on the thread that made
	 * the request, through a Handler bound to that thread.
	 */
	public interface ICallBack<T> {
		void onRequestDone(ZResult<T> zResult);
	}
}
