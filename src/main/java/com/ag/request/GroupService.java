/*
 * Fetches group data: a day's kid list for a group, and the group's members either through an
 * ICallBack or through a Handler message tagged with a request code. Each call builds a small
 * parameter map and serializes it to logged JSON. It then passes the map with the endpoint path, a
 * response holder and a Gson TypeToken to the inherited request method.
 */
package com.ag.request;

import android.content.Context;
import android.os.Handler;

import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.Kid;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupService extends ZBaseService {

	public static void getGroupInfoByGroupIdAndDate(Context context, long schoolId, long time, long servicesTag,
			ICallBack<List<Kid>> cb) {
		DebugLog.log(GroupService.class, "/group/getGroupInfoByGroupIdAndDateNew");
		ZResult<List<Kid>> response = new ZResult<List<Kid>>();
		TypeToken<List<Kid>> typeToken = new TypeToken<List<Kid>>() {
		};
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("servicesTag", servicesTag);
		// The schoolId parameter is sent under the server's groupId key.
		json.put("groupId", schoolId);
		json.put("time", time);
		request(context, JsonUtils.toLoggedJson(json), "/DistagonServer/group/getGroupInfoByGroupIdAndDateNew",
				response, typeToken, cb);
	}

	/**
	 * 获取班级成员
	 *
	 * @param groupId
	 *            班级ID
	 */
	public static void getGroupMembers(Context c, long groupId, long servicesVersion, ICallBack<GroupMember> cb) {
		DebugLog.log(GroupService.class, "sendGetUsersByGroupIdRequest");
		ZResult<GroupMember> response = new ZResult<GroupMember>();
		// The TypeToken makes the result parse as a single GroupMember object, not a list.
		TypeToken<GroupMember> typeToken = new TypeToken<GroupMember>() {
		};

		Map<String, Object> json = new HashMap<String, Object>();
		json.put("groupId", groupId);
		// servicesVersion is sent under the groupType key.
		json.put("groupType", servicesVersion);
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/group/getUsersByGroupId", response, typeToken, cb);
	}
	
	public static void getGroupMembersAsync(Context c, long groupId, Handler handler, int requestCode) {
		DebugLog.log(GroupService.class, "sendGetUsersByGroupIdRequest");
		ZResult<GroupMember> response = new ZResult<GroupMember>();
		TypeToken<GroupMember> typeToken = new TypeToken<GroupMember>() {
		};
		
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("groupId", groupId);
		// Unlike getGroupMembers, this body has no groupType. groupId is also passed to request as
		// a separate argument ahead of the JSON, which selects a different overload.
		request(c, groupId, JsonUtils.toLoggedJson(json), "/DistagonServer/group/getUsersByGroupId", response, typeToken, handler, requestCode);
	}
	
}
