/*
 * Requests the day service list for a group. getServiceDayList puts groupid, serviceType and time
 * into an Object map, sends it, and returns a List of ServiceDes to the callback.
 */
package com.ag.request;

import android.content.Context;

import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.ServiceDes;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceDayApi extends ZBaseService {

	public static void getServiceDayList(Context context,long groupid,long time,int serviceType,ICallBack<List<ServiceDes>> callBack) {
		DebugLog.log(FeedbackApi.class, "/service/day/list");
		ZResult result = new ZResult();
		TypeToken<List<ServiceDes>> typeToken = new ServiceDesListType();
		Map <String,Object> map = new HashMap<String,Object>();
		map.put("groupid", groupid);
		// The cast widens the int, so it is boxed as Long like the other two values rather than as
		// Integer.
		map.put("serviceType", (long)serviceType);
		map.put("time", (long)time);
		request(context,JsonUtils.toLoggedJson(map),
				"/DistagonServer/service/day/list", result, typeToken, callBack);
	}

}
