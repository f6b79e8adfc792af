/*
 * Wraps four enroll-related server calls. Each builds a JSON body, either a parameter map or the
 * model object itself, and picks a response holder. Where a typed result is expected it also
 * builds a Gson TypeToken, then hands all of it to the inherited request method with the caller's
 * callback. Fetch and create expect EnrollInfo data back, while delete and update expect a String.
 */
package com.ag.request;

import android.content.Context;

import com.ag.cache.LoginCache;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.EnrollInfo;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnrollService extends ZBaseService {

	public static void getEnrollInfos(Context c, long schoolId, long createrId, long lastUpdateTime,
			ICallBack<List<EnrollInfo>> cb) {
		ZResult<List<EnrollInfo>> response = new ZResult<List<EnrollInfo>>();
		
		// The anonymous subclass keeps the full generic type List<EnrollInfo>, which Gson needs to
		// rebuild a typed list rather than raw maps.
		TypeToken<List<EnrollInfo>> typeToken = new TypeToken<List<EnrollInfo>>() {
		};
		Map<String, Object> json=new HashMap<String,Object>();
		json.put("schoolId", schoolId);
		json.put("createrId", createrId);
		json.put("lastUpdateTime", lastUpdateTime);
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/enroll/getEnrollInfosByCreaterId", response, typeToken, cb);
	}

	public static void deleteGroup(Context c, long id, long enrollId, ICallBack<String> cb) {
		ZResult<String> response = new ZResult<String>();
		Map<String, Object> json=new HashMap<String,Object>();
		// The account id is read from LoginCache rather than passed in, and the call targets a
		// group endpoint, pairing the group id with the enroll info id.
		json.put("accountId", LoginCache.getCurrentUserId(c));
		json.put("groupId",  id);
		json.put("enrollInfoId",  enrollId);
		request(c,JsonUtils.toLoggedJson(json) , "/DistagonServer/group/deleteGroup", response, null, cb);
	}
	public static void createEnrollInfo(Context c, EnrollInfo e, ICallBack<EnrollInfo> cb) {
		ZResult<EnrollInfo> response = new ZResult<EnrollInfo>();
		TypeToken<EnrollInfo> typeToken = new TypeToken<EnrollInfo>() {};
		request(c, JsonUtils.toLoggedJson(e), "/DistagonServer/enroll/createEnrollInfo", response, typeToken, cb);
	}

	public static void updateEnrollInfo(Context c, EnrollInfo e, ICallBack<String> cb) {
		ZResult<String> response = new ZResult<String>();
		request(c, JsonUtils.toLoggedJson(e), "/DistagonServer/enroll/updateEnrollInfo", response, null, cb);
	}

}
