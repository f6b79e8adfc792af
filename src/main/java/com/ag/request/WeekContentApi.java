/*
 * Creates and fetches week content for a group. createWeekContent sends every field as text, and
 * getWeekContent sends boxed Long values. Both read a single WeekContent into the callback,
 * through two separate TypeToken classes for the same type.
 */
package com.ag.request;

import android.content.Context;

import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.WeekContent;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class WeekContentApi extends ZBaseService {

	/**
	 * The time parameter is sent under the key startTime, paired with endTime.
	 */
	public static void createWeekContent(Context context, long groupId,long time,long endTime,long type,String content,ICallBack<WeekContent> callBack) {
		DebugLog.log(WeekContentApi.class, "/service/createWeekContent");
		ZResult result = new ZResult();
		TypeToken<WeekContent> typeToken = new WeekContentCreateType();
		Map <String,String> map = new HashMap<String,String>();
		map.put("groupId", groupId+"");
		map.put("startTime", time+"");
		map.put("endTime", endTime+"");
		map.put("type", type+"");
		map.put("content", content);
		request(context,JsonUtils.toLoggedJson(map),
				"/DistagonServer/service/createWeekContent", result, typeToken, callBack);
	}
	/**
	 * Sends the same groupId and type keys as createWeekContent, but only one time value and no
	 * content.
	 */
	public static void getWeekContent(Context context, long groupId,long time,long type,ICallBack<WeekContent> callBack) {
		DebugLog.log(WeekContentApi.class, "/service/getWeekContent");
		ZResult result = new ZResult();
		TypeToken<WeekContent> typeToken = new WeekContentType();
		Map <String,Object> map = new HashMap<String,Object>();
		map.put("groupId", groupId);
		map.put("time", time);
		map.put("type", type);
		request(context,JsonUtils.toLoggedJson(map),
				"/DistagonServer/service/getWeekContent", result, typeToken, callBack);
	}
}
