/*
 * Issues friend-related requests for the current client. Add, agree and delete share one body
 * shape of account id, friend id, client type and friend type, and report through an ICallBack.
 * getFriends fetches a typed Friends list since a last update time and reports through a Handler
 * message. Each body is a map serialized to logged JSON and passed with the endpoint path to the
 * inherited request method.
 */
package com.ag.request;

import android.content.Context;
import android.os.Handler;

import com.ag.cache.ClientConfig;
import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Friends;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendService extends ZBaseService {
	/**
	 * 发送好友请求
	 * @param accountId 用户ID
	 * @param friendId 好友ID
	 */
	public static void sendAddFriendRequest(Context c, long accountId, long friendId, final int typeid, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "sendAddFriendRequest");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("accountId", accountId);
		json.put("friendId", friendId);
		// The client type is turned into a string and parsed back to a Long, so it is serialized
		// as a JSON number. If its string form is not a plain integer, Long.parseLong throws
		// NumberFormatException before any request is sent.
		json.put("type", Long.parseLong(""+ClientConfig.getClientType(c)));
		// The int friend type is cast to long, giving a Long in the map like the other numeric
		// fields.
		json.put("typeFriend", (long) typeid);
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/friend/addFriend", response, null, cb);
	}
	
	/**
	 * 获取好友列表
	 * @param accountId 用户ID
	 */
	public static void getFriends(Context c, long accountId, long lastUpdatetime,Handler handler, int what) {
		// Unlike the other calls here, the result is delivered through handler and what instead of
		// an ICallBack.
		DebugLog.log(FriendService.class, "sendGetFriendsRequest");
		ZResult<List<Friends>> response = new ZResult<List<Friends>>();
		// The TypeToken keeps the generic List<Friends> type for Gson.
		TypeToken<List<Friends>> typeToken = new TypeToken<List<Friends>>(){};
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("accountId", accountId);
		json.put("lastUpdateTime", lastUpdatetime);
		json.put("type", Long.parseLong(""+ClientConfig.getClientType(c)));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/friend/getFriends", response, typeToken, handler, what);
	}
	/**
	 * 同意好友邀请
	 * @param accountId 用户ID
	 * @param friendId 好友ID
	 */
	public static void agreeFriend(Context c, long accountId, long friendId, final int typeid, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "sendAgreeFriendRequest");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("accountId", accountId);
		json.put("friendId", friendId);
		json.put("type", Long.parseLong(""+ClientConfig.getClientType(c)));
		// This is the same body as sendAddFriendRequest; only the endpoint differs.
		json.put("typeFriend", (long) typeid);
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/friend/agreeFriend", response, null, cb);
	}
	/**
	 * 删除好友
	 * @param accountId 用户ID
	 * @param friendId 好友ID
	 */
	public static void deleteFriend(Context c, long accountId, long friendId, final int typeid, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "sendDeleteFriendRequest");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("accountId", accountId);
		json.put("friendId", friendId);
		json.put("type", Long.parseLong(""+ClientConfig.getClientType(c)));
		json.put("typeFriend", (long) typeid);
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/friend/deleteFriend", response, null, cb);
	}

	
}
