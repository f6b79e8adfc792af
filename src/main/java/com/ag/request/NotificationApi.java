/*
 * Builds requests for notifications, home contacts and attendance details, and sends each to a
 * fixed server path through the inherited request method. Most methods serialize a small map with
 * JsonUtils.toLoggedJson, while createNotificationMsg serializes the message object itself. Each
 * call pairs the body with a TypeToken naming the reply type. Four methods deliver the reply to a
 * Handler under a caller-chosen resultCode, and createNotificationMsg uses an ICallBack. No state
 * is kept between calls.
 */
package com.ag.request;

import android.content.Context;
import android.os.Handler;

import com.ag.cache.ClientConfig;
import com.ag.cache.LoginCache;
import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.HomeContact;
import com.ag.server.kg.model.NotificationMsg;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationApi extends ZBaseService {


	/**
	 * Fetches notifications for accountId from the paged endpoint, passing id and freshType
	 * through unchanged. The client type from ClientConfig is boxed with Long.valueOf, so all four
	 * map values are Long.
	 */
	public static void getNotifications(Context context, long accountId,long id,long freshType, Handler handler, int resultCode) {
		DebugLog.log(FriendService.class, "sendGetNotificationsByUserIdRequest");
		ZResult result = new ZResult();
		TypeToken<List<NotificationMsg>> typeToken = new NotificationMsgListType();

		Map<String, Object> map = new HashMap();
		map.put("accountId", accountId);
		map.put("freshType", freshType);
		map.put("type", Long.valueOf(ClientConfig.getClientType(context)));
		map.put("id", id);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/notify/getNotificationsByUserIdPage", result,
				typeToken, handler, resultCode);
	
	}
	public static void getHomeContactById(Context context, long homeContactId, Handler handler, int resultCode) {
		DebugLog.log(FriendService.class, "sendGetHomeContactByIdRequest");
		ZResult result = new ZResult();

		TypeToken<HomeContact> typeToken = new HomeContactType();

		Map<String, Object> map = new HashMap();
		map.put("homeContactId", homeContactId);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/homeContact/getHomeContactById", result,
				typeToken, handler, resultCode);
		
	}
	/**
	 * Sends the whole NotificationMsg as the body instead of a map, and expects a NotificationMsg
	 * back through the callback.
	 */
	public static void createNotificationMsg(Context context,NotificationMsg msg,
			ICallBack<NotificationMsg> callBack) {
		DebugLog.log(FriendService.class, "/notify/createNotificationMsg");
		ZResult result = new ZResult();
		TypeToken<NotificationMsg> typeToken = new NotificationMsgType();


		request(context, JsonUtils.toLoggedJson(msg),
				"/DistagonServer/notify/createNotificationMsg", result,
				typeToken, callBack);
	}

	/**
	 * Unlike the other methods here, it takes the account id from LoginCache rather than from a
	 * parameter, so the body depends on which user is cached at call time.
	 */
	public static void getHomeContactsByKidId(Context context, long kidId,long id,long freshType, Handler handler, int resultCode) {
		DebugLog.log(FriendService.class, "sendGetHomeContactsByKidIdRequest");
		ZResult result = new ZResult();
		TypeToken<List<HomeContact>> typeToken = new HomeContactListType();

		Map<String, Object> map = new HashMap();
		map.put("kidId", kidId);
		map.put("accountId",LoginCache.getCurrentUserId(context));
		map.put("id", id);
		map.put("freshType", freshType);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/homeContact/getHomeContactsByKidIdPage", result,
				typeToken, handler, resultCode);
	}
	
	/**
	 * Sends only attendanceId and reads the reply as one Attendance.
	 */
	public static void getAttendanceDesById(Context context, long attendanceId, Handler handler, int resultCode) {
		DebugLog.log(FriendService.class, "sendGetAttendanceDesByIdRequest");
		ZResult result = new ZResult();
		TypeToken<Attendance> typeToken = new AttendanceType();
		Map<String, Object> map = new HashMap();
		map.put("attendanceId", attendanceId);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/attendance/getAttendanceDesById", result,
				typeToken, handler, resultCode);
	}
}
