/*
 * Chat and notification message calls, all reporting through a Handler with a caller-chosen
 * request code instead of a callback. Each builds a JSON body, chooses a response holder and a
 * Gson TypeToken for the expected model, and passes them to the inherited request method. Role
 * type comes from ClientConfig.getOtherClientType. Where no account id is given, it comes from
 * LoginCache. Two lookups share one endpoint and are told apart by a type flag.
 */
package com.ag.request;

import android.content.Context;
import android.os.Handler;

import com.ag.cache.ClientConfig;
import com.ag.cache.LoginCache;
import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.NotificationMsg;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageService extends ZBaseService {
	
	/**
	 * 获取历史信息记录
	 * @param groupId 群ID
	 * @param lastUpdateTime 上次更新时间
	 */
	public static void getMessagesByGroupId(Context c, int type, long groupId, String priGroupId, long accountId, long lastUpdateTime,
			Handler handler, int requestCode) {
		DebugLog.log(FriendService.class, "sendGetMessagesByGroupIdRequest");
		ZResult<List<MessageChat>> response = new ZResult<List<MessageChat>>();
		TypeToken<List<MessageChat>> typeToken = new TypeToken<List<MessageChat>>(){};
		Map<String, Object> json = new HashMap<String, Object>();
		// Every value in this body is sent as a string built with "" + value, unlike the numeric
		// fields in the lookups below. For example, groupId 42 becomes "42".
		json.put("groupId", "" + groupId);
		json.put("accountId", "" + accountId);  
		// priGroupId is sent under prigroup_id as given, without conversion.
		json.put("prigroup_id", priGroupId);
		json.put("lastUpdateTime", "" + lastUpdateTime);
		json.put("type", "" + type);
		json.put("roleType", ""+ClientConfig.getOtherClientType(c));
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/message/getMessagesByGroupId", response, typeToken, handler, requestCode);
	}
	
	/**
	 * 发送消息
	 */
	public static void sendMessage(Context c, MessageChat msg, Handler handler, int requestCode) {
		DebugLog.log(FriendService.class, "sendSendMessageRequest");
		ZResult<MessageChat> response = new ZResult<MessageChat>();
		TypeToken<MessageChat> typeToken = new TypeToken<MessageChat>(){};
		// The message object is passed twice: serialized as the body, and as a separate argument
		// to this request overload.
		request(c, JsonUtils.toLoggedJson(msg), msg, "/DistagonServer/message/sendMessage", response, typeToken, handler, requestCode);
	}
	
	/**
	 * 获取新的消息记录
	 * @param lastUpdateTime 上次更新时间
	 */
	public static void getNewMessages(Context c, long lastUpdateTime, Handler handler, int requestCode) {
		DebugLog.log(FriendService.class, "sendGetNewMessagesByAccountIdRequest");
		ZResult<List<MessageChat>> response = new ZResult<List<MessageChat>>();
		TypeToken<List<MessageChat>> typeToken = new TypeToken<List<MessageChat>>(){};
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("lastUpdateTime", ""+lastUpdateTime);
		json.put("roleType", ""+ClientConfig.getOtherClientType(c));
		// There is no account id parameter: the current user's id is read from LoginCache and,
		// like the other values, sent as a string.
		json.put("accountId", ""+LoginCache.getCurrentUserId(c));
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/message/getNewMessagesByAccountId", response, typeToken, handler, requestCode);
	}
	
	
	/**
	 * 获取通知消息
	 * @param messageId 通知消息ID
	 */
	public static void getNotificationMessage(Context c, long messageId, Handler handler, int requestCode) {
		DebugLog.log(FriendService.class, "sendSendMessageRequest");
		ZResult<NotificationMsg> response = new ZResult<NotificationMsg>();
		TypeToken<NotificationMsg> typeToken = new TypeToken<NotificationMsg>(){};
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("messageId", messageId);
		// type 1 selects this call on the shared getMessageByMessageId endpoint, and its result is
		// parsed as a NotificationMsg. getMessageById sends 0 and expects a MessageChat.
		json.put("type", 1L);
		// Role type is parsed back to a Long so it goes out as a number. A string form that is not
		// an integer would throw NumberFormatException.
		json.put("roleType", Long.parseLong(""+ClientConfig.getOtherClientType(c)));
		json.put("accountId", LoginCache.getCurrentUserId(c));
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/message/getMessageByMessageId", response, typeToken,  handler, requestCode);
	}
	/**
	 * 获取信息
	 * @param messageId 信息ID
	 */
	public static void getMessageById(Context c, long messageId, Handler handler, int requestCode) {
		DebugLog.log(FriendService.class, "sendSendMessageRequest");
		ZResult<MessageChat> response = new ZResult<MessageChat>();
		TypeToken<MessageChat> typeToken = new TypeToken<MessageChat>(){};
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("messageId", messageId);
		json.put("type", 0L);
		json.put("roleType", Long.parseLong(""+ClientConfig.getOtherClientType(c)));
		json.put("accountId", LoginCache.getCurrentUserId(c));
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/message/getMessageByMessageId", response, typeToken,  handler, requestCode);
	}
	
}
