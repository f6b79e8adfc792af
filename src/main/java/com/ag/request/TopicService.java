/*
 * Client for the circle feature: listing and creating topics, praising, replying and shielding,
 * and removing each of these. Every call builds a map with lowercase keys, adds roleType from
 * ClientConfig.getOtherClientType, and serializes the map to logged JSON. It then passes the JSON
 * with the endpoint path and the caller's ICallBack to the inherited request method. Calls that
 * return data pass a Gson TypeToken: the topic list, a praise and a reply. The rest pass null and
 * expect a String. Topic ids are strings here, while account ids are longs.
 */
package com.ag.request;

import android.content.Context;

import com.ag.cache.ClientConfig;
import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Praise;
import com.ag.server.kg.model.Reply;
import com.ag.server.kg.model.Topic;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicService extends ZBaseService {

	/**
	 * 获取圈子的内容
	 * @param accountId 用户ID
	 */
	public static void getTopicList(Context c, long accountId, long createtime, ICallBack<List<Topic>> cb) {
		DebugLog.log(FriendService.class, "getTopicList");
		ZResult<List<Topic>> response = new ZResult<List<Topic>>();
		
		TypeToken<List<Topic>> typeToken = new TypeToken<List<Topic>>(){};
		
		Map<String, Object> json = new HashMap<String, Object>();
		// Keys are all lowercase here, for example accountid rather than the accountId used by the
		// other services.
		json.put("accountid", accountId);
		json.put("createtime", createtime);
		// roleType is put in exactly as getOtherClientType returns it, without the Long parsing
		// used in MessageService.
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/topic/list", response, typeToken, cb);
	}
	
	public static void createTopic(Context c, long accountid, String content, String images, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "createTopic");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("accountid", accountid);
		json.put("content", content);
		// The images string goes out under the picture key.
		json.put("picture", images);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/topic/create", response, null, cb);
	}
	
	
	/**
	 * Sends the topic id with the account, its account type and the shielder. removeShield sends
	 * only the topic id and shielder.
	 */
	public static void createShield(Context c, String topicid, long accountid, int account_type, long shielder, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "createShield");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("topicid", topicid);
		json.put("accountid", accountid);
		// account_type is stored under accounttype as an Integer, unlike the Long values used
		// elsewhere.
		json.put("accounttype", account_type);
		json.put("shielder", shielder);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/shield/create", response, null, cb);
	}
	
	public static void createPraise(Context c, String topicid, long accountid, ICallBack<Praise> cb) {
		DebugLog.log(FriendService.class, "createPraise");
		ZResult<Praise> response = new ZResult<Praise>();
		
		// The response is parsed as a Praise, so the caller receives the created object rather
		// than a status string.
		TypeToken<Praise> typeToken = new TypeToken<Praise>(){};
		
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("topicid", topicid);
		json.put("accountid", accountid);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/praise/create", response, typeToken, cb);
	}
	
	public static void removeTopic(Context c, String topicid, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "removeTopic");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		// Only the topic id identifies the topic to remove; no account id is sent.
		json.put("topicid", topicid);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/topic/remove", response, null, cb);
	}
	
	public static void createReply(Context c, String topicid, String content, long accountid, ICallBack<Reply> cb) {
		DebugLog.log(FriendService.class, "createReply");
		ZResult<Reply> response = new ZResult<Reply>();
		
		// Likewise, the response is parsed as a Reply object.
		TypeToken<Reply> typeToken = new TypeToken<Reply>(){};
		
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("topicid", topicid);
		json.put("content", content);
		json.put("accountid", accountid);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/reply/create", response, typeToken, cb);
	}
	
	
	public static void removeReply(Context c, String topicid, String id, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "removeReply");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("topicid", topicid);
		// The reply is identified by both the topic id and its own id, which is sent as replyid.
		json.put("replyid", id);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/reply/remove", response, null, cb);
	}
	
	public static void removeShield(Context c, String topicid, long shielder, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "removeShield");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("topicid", topicid);
		json.put("shielder", shielder);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/shield/remove", response, null, cb);
	}
	
	
	public static void removePraise(Context c, String topicid, String id, ICallBack<String> cb) {
		DebugLog.log(FriendService.class, "removePraise");
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("topicid", topicid);
		// As with removeReply, the praise is named by the topic id plus its own id, here under
		// praiseid.
		json.put("praiseid", id);
		json.put("roleType", ClientConfig.getOtherClientType(c));
		request(c,JsonUtils.toLoggedJson(json), "/DistagonServer/circle/praise/remove", response, null, cb);
	}
}
