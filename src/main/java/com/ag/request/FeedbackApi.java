/*
 * Sends user feedback to the server. sendFeedback packs the account id, phone number and text into
 * a string map and passes it to the inherited request method with a fixed path, and the reply goes
 * to an ICallBack<String>.
 */
package com.ag.request;

import android.content.Context;

import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;

import java.util.HashMap;
import java.util.Map;

public class FeedbackApi extends ZBaseService {

	public static void sendFeedback(Context context, long userId,
			String phoneNumber, String content, ICallBack<String> callBack) {
		DebugLog.log(FeedbackApi.class, "sendSendFeedbackRequest");
		ZResult result = new ZResult();
		Map<String, String> map = new HashMap();
		map.put("accountId", userId + "");
		map.put("phoneNumber", phoneNumber);
		map.put("content", content);
		// No type token is passed, and userId travels as text.
		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/settings/sendFeedback", result,
				null, callBack);
	}

}
