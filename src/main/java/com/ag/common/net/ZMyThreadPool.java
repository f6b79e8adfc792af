/*
 * Runs server requests for ZBaseService on a fixed pool of ten worker threads and turns each raw
 * reply into a filled ZResult. Every start method follows the same order: ZHttpRequest fetches,
 * parseResponse writes the result code and data into the caller's ZResult, checkUserSafety
 * intercepts session codes, and only then is the caller told, by ICallBack or by a Handler message
 * whose obj is that same ZResult. The ZResult is shared between the caller and the worker thread,
 * so the caller should read it only after being notified. startImmediate does all of this on the
 * calling thread instead.
 */
package com.ag.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ag.common.action.ActionConstants;
import com.ag.common.media.DebugLog;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.MessageChat;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZMyThreadPool {
	private static final int THREAD_NUMBERS = 10;
	/**
	 * Static, yet assigned only by the private constructor, so the first getInstance call creates
	 * it.
	 */
	private static ExecutorService pool;
	/**
	 * Default what value for handler deliveries that pass no which; ZBaseService uses the same
	 * value offline.
	 */
	public static final int HANDLE_THREAD_WHAT = 1001;

	private static ZMyThreadPool myThreadPool;

	private ZMyThreadPool() {
		pool = Executors.newFixedThreadPool(THREAD_NUMBERS);
	}

	// Session result codes are broadcast instead of being handed to the caller
	final <T> boolean checkUserSafety(final ZResult<T> zResult,Context context) {
		boolean isSuccess = true;
		Intent intent = new Intent();
		InputUtils.prepareIntent(intent);

		// Codes 1126 to 1130 end the request here: the loading dialog is dismissed and an action
		// is broadcast, and 1129 and 1130 both send loginException. Any other code, including the
		// failures 2 to 5, passes this check.
		if (zResult.resultCode == 1127) {
			DialogHelper.dismissLoading();
			intent.setAction(ActionConstants.loginOtherPlace);
			isSuccess = false;
		} else if (zResult.resultCode == 1128) {
			DialogHelper.dismissLoading();
			intent.setAction(ActionConstants.loginPassed);
			isSuccess = false;
		} else if (zResult.resultCode == 1130
				|| zResult.resultCode == 1129) {
			DialogHelper.dismissLoading();
			intent.setAction(ActionConstants.loginException);
			isSuccess = false;
		} else if (zResult.resultCode == 1126) {
			DialogHelper.dismissLoading();
			intent.setAction(ActionConstants.identityChanged);
			isSuccess = false;
		}
		if (!isSuccess) {
			if (context != null) {
				// Without a context the broadcast is skipped, but false is still returned, so the
				// caller is still not notified.
				context.sendBroadcast(intent);
			}
		}
		return isSuccess;
	}

	public static ZMyThreadPool getInstance() {
		if (myThreadPool == null) {
			myThreadPool = new ZMyThreadPool();
		}
		return myThreadPool;
	}

	final <T> void parseResponse(Context context, final ZHttpResponse httpResponse,
			ZResult<T> zResult, TypeToken<T> typeToken) {
		DebugLog.log(getClass(), "parseResponse httpResponse.type = "
				+ httpResponse.type + ", response = " + httpResponse.response);
		// Result codes written here: 2 for a timeout, 3 for no connection, 5 for an unparsable
		// body, and otherwise the server's own code.
		switch (httpResponse.type) {
		case SUCCESS:
			try {
				// The body is first read as an envelope whose data stays a JSON string; that
				// string is then parsed again with the caller's typeToken into t.
				ZResult<String> tempZResult = JsonUtils.parseJson(
						httpResponse.response, new TypeToken<ZResult<String>>() {
						});
				DebugLog.log(getClass(), "parseResponse result = "
						+ (tempZResult == null ? null : " data = "
								+ tempZResult.data + ", resultCode = "
								+ tempZResult.resultCode + ", serverDate = "
								+ tempZResult.serverDate));
				if (tempZResult != null) {
					zResult.data = tempZResult.data;
					zResult.serverDate = tempZResult.serverDate;
					zResult.resultCode = tempZResult.resultCode;
					zResult.resultMessage = tempZResult.resultMessage;
					if (typeToken != null) {
						// With a null typeToken, only the raw data string is kept and t is left as
						// it was.
						zResult.t = JsonUtils.fromJson(tempZResult.data, typeToken);
					}
				} else {
					zResult.resultCode = 5;
				}
			} catch (Exception e) {
				e.printStackTrace();
				zResult.resultCode = 5;
			}
			break;
		case TIMEOUT:
			zResult.resultCode = 2;
			break;
		case UNUNITED:
			zResult.resultCode = 3;
			break;
		}
	}


	public <T> void startImmediate(Context context, String operationURL,
			String params, ZResult<T> zResult, TypeToken<T> typeToken, ICallBack<T> cb) {

		ZHttpResponse httpResponse = ZHttpRequest.request(context, operationURL,
				params);
		parseResponse(context, httpResponse, zResult,typeToken);
		if (checkUserSafety(zResult, context)) {
			if (cb != null) {
				cb.onRequestDone(zResult);
			}
		}

	}
	
	public <T> void startThread(final Context context, final String operationURL,
			final String params, final ZResult<T> zResult, final TypeToken<T> typeToken, final ICallBack<T> cb) {
		pool.execute(new Runnable() {
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (cb != null) {
						cb.onRequestDone(zResult);
					}
				};
			};

			@Override
			public void run() {
				ZHttpResponse httpResponse = ZHttpRequest.request(context, operationURL, params);
				parseResponse(context, httpResponse, zResult,typeToken);
				// 检查用户安全性
				if (checkUserSafety(zResult, context)) {
					// The what value is ignored; any message only triggers the callback.
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	public <T> void startThreadWithHandler(final Context context,
			final long groupId, final String operationURL, final String params,
			final ZResult<T> zResult, final TypeToken<T> typeToken,
			final Handler handler, final int which) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ZHttpResponse httpResponse = ZHttpRequest.request(context,
						operationURL, params);
				parseResponse(context, httpResponse, zResult, typeToken);
				// 检查用户安全性
				if (checkUserSafety(zResult, context)) {
					// The request's groupId is stamped onto a successfully parsed GroupMember
					// before delivery.
					if (zResult.resultCode == 0
							&& zResult.t != null
							&& zResult.t instanceof GroupMember) {
						GroupMember groupMember = (GroupMember) zResult.t;
						groupMember.groupId = groupId;
						zResult.t = (T) groupMember;
					}

					Message msg = new Message();
					msg.obj = zResult;
					msg.what = which;
					handler.sendMessage(msg);
				}
			}
		});

	}

	
	public <T> void startThreadWithHandler(final Context context,
			final MessageChat messageChat, final String operationURL,
			final String params, final ZResult<T> zResult,final TypeToken<T> typeToken,
			final Handler handler, final int which) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ZHttpResponse httpResponse = ZHttpRequest.request(context,
						operationURL, params);
				parseResponse(context, httpResponse, zResult,typeToken);
				// 检查用户安全性
				if (checkUserSafety(zResult, context)) {
					// A parsed MessageChat keeps the server's fields but takes back the local _id,
					// shareType and workId, so the result carries the identity of the message that
					// was sent.
					if (zResult.resultCode == 0
							&& zResult.t != null
							&& zResult.t instanceof MessageChat) {
						MessageChat messChat = (MessageChat) zResult.t;
						messChat._id = messageChat._id;
						messChat.shareType = messageChat.shareType;
						messChat.workId = messageChat.workId;
						zResult.t = (T) messChat;
					} else {
						// On any failure or non-MessageChat result, the caller's own message
						// replaces t, so the handler always receives it.
						zResult.t = (T) messageChat;
					}
					Message msg = new Message();
					msg.obj = zResult;
					msg.what = which;
					handler.sendMessage(msg);
				}
			}
		});
	}

	public <T> void startThreadWithHandler(final Context context,
			final String operationURL, final String params,
			final ZResult<T> zResult, final TypeToken<T> typeToken,final Handler handler) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ZHttpResponse httpResponse = ZHttpRequest.request(context,
						operationURL, params);
				parseResponse(context, httpResponse, zResult,typeToken);
				if (checkUserSafety(zResult, context)) {
					Message msg = new Message();
					msg.obj = zResult;
					msg.what = HANDLE_THREAD_WHAT;
					handler.sendMessage(msg);
				}
			}
		});
		
	}

	public <T> void startThreadWithHandler(final Context context,
			final String operationURL, final String params,
			final ZResult<T> zResult, final TypeToken<T> typeToken, final Handler handler,
			final int which) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ZHttpResponse httpResponse = ZHttpRequest.request(context,
						operationURL, params);
				parseResponse(context, httpResponse, zResult,typeToken);
				if (checkUserSafety(zResult, context)) {
					Message msg = new Message();
					msg.obj = zResult;
					msg.what = which;
					handler.sendMessage(msg);
				}
			}
		});
	}
}
