/*
 * Requests upload tokens, download tokens and file copies from the server's thirdJar endpoints.
 * Each method serializes a small map and passes it to the inherited request method with no type
 * token and a String callback. No state is shared between calls.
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

public class ThirdJarApi extends ZBaseService {

	
	public static void getUploadToken(Context context, int type, ICallBack<String> callBack) {
		DebugLog.log(FriendService.class, "sendGetUploadTokenRequest");
		// Map<String, Integer> makes type an Integer here, whereas getDownloadToken and copyFile
		// send it as text.
		Map<String, Integer> map = new HashMap();
		map.put("type", type);
		ZResult result = new ZResult();


		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/thirdJar/getUploadToken", result, null, callBack);
	}
	


	public static void getDownloadToken(Context context, String avatar, int type, ICallBack<String> callBack) {
		DebugLog.log(FriendService.class, "sendGetDownloadTokenRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("avatar", avatar);
		map.put("type", type+"");

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/thirdJar/getDownloadToken", result, null, callBack);
	}




/**
 * Uses the same body and path as getUploadToken, but calls the request overload that takes a
 * trailing false flag.
 */
public static void getUploadTokenNoRetry(Context context, int type, ICallBack<String> callBack) {
	DebugLog.log(FriendService.class, "sendGetUploadTokenRequest");
	Map<String, Integer> map = new HashMap();
	map.put("type", type);
	ZResult result = new ZResult();


	request(context, JsonUtils.toLoggedJson(map),
			"/DistagonServer/thirdJar/getUploadToken", result, null, callBack,false);
}



/**
 * Builds the same avatar and type body as getDownloadToken; only the path differs.
 */
public static void copyFile(Context context, String avatar, int type, ICallBack<String> callBack) {
	DebugLog.log(FriendService.class, "sendCopyFileRequest");
	ZResult result = new ZResult();

	Map<String, String> map = new HashMap();
	map.put("avatar", avatar);
	map.put("type", type+"");

	request(context, JsonUtils.toLoggedJson(map),
			"/DistagonServer/thirdJar/copyFile", result, null, callBack);
}

}
