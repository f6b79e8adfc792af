/*
 * Posts a home contact record, given as a ready-made string map, to the create endpoint and
 * expects a String result. The WithWork variant differs only in placing a Work object on the
 * response holder before the request.
 */
package com.ag.request;

import android.content.Context;

import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Work;

import java.util.Map;

public class HomeContactService extends ZBaseService {

	public static void createHomeContact(Context c, Map<String, String> json, ICallBack<String> cb) {
		DebugLog.log(HomeContactService.class, "/homeContact/createHomeContact");
		ZResult<String> response = new ZResult<String>();
		// The caller's map is serialized as it is; no keys are added here.
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/homeContact/createHomeContact", response, null, cb);
	}

	public static void createHomeContactWithWork(Context c, Map<String, String> json, ICallBack<String> cb, Work work) {
		DebugLog.log(HomeContactService.class, "/homeContact/createHomeContact");
		ZResult<String> response = new ZResult<String>();
		response.obj = work;
		request(c, JsonUtils.toLoggedJson(json), "/DistagonServer/homeContact/createHomeContact", response, null, cb);
	}

}
