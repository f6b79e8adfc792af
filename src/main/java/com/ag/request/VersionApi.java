/*
 * Asks the server about an update for a package. checkVersionUpdate sends packageName and
 * versionCode as text and reads the reply into a VersionUpdate for the callback.
 */
package com.ag.request;

import android.content.Context;

import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.VersionUpdate;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class VersionApi extends ZBaseService {

	/**
	 * versionCode is a String, so it is sent exactly as the caller passes it; unlike the other API
	 * classes, no DebugLog line is written.
	 */
	public static void checkVersionUpdate(Context context, String packageName,
			String versionCode, ICallBack<VersionUpdate> callBack) {
		ZResult result = new ZResult();
		TypeToken<VersionUpdate> typeToken = new VersionUpdateType();

		Map<String, String> map = new HashMap();
		map.put("versionCode", versionCode);
		map.put("packageName", packageName);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/settings/checkVersionUpdate", result,
				typeToken, callBack);

	}

}
