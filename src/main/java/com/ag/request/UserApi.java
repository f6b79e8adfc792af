/*
 * Wraps the server's user endpoints: login and logout, passwords, verification codes, phone
 * changes, profile updates, and lookups of users, kids, parents and staff groups. Every method
 * builds a fresh map, serializes it with JsonUtils.toLoggedJson and passes it, with a fixed path,
 * to the inherited request method. No state is kept between calls. Replies go either to a Handler
 * under the caller's resultCode or to an ICallBack, and calls without a TypeToken pass null. Many
 * methods add the client type from ClientConfig, turned into text.
 */
package com.ag.request;

import android.content.Context;
import android.os.Handler;

import com.ag.common.media.AppInfo;
import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.cache.ClientConfig;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends ZBaseService {

	/**
	 * Sends kidId under the key accountId to the getUserInfoByUserId path, so the kid's id travels
	 * in the same field a user id uses. The reply is read as one Kid.
	 */
	public static void getKidInfoByKidId(Context context, long kidId, int userType,
			Handler handler, int resultCode) {
		DebugLog.log(UserApi.class, "sendGetKidInfoByKidIdRequest");
		ZResult result = new ZResult();
		TypeToken<Kid> typeToken = new KidType();
		Map<String, Object> map = new HashMap();
		map.put("accountId", kidId);
		// Turning userType into text and parsing it with Long.parseLong stores it as a Long: for
		// userType 2, the map holds 2L rather than the Integer 2.
		map.put("type", Long.parseLong(userType+""));

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getUserInfoByUserId", result, typeToken, handler,
				resultCode);
	}

	/**
	 * Returns the kids for userId as a List of Kid through the Handler.
	 */
	public static void getUserKidsInfos(Context context, long userId, Handler handler,
			int resultCode) {
		DebugLog.log(UserApi.class, "getUserKidsInfos");
		ZResult result = new ZResult();
		TypeToken<List<Kid>> typeToken = new KidListType();
		Map<String, Object> map = new HashMap();
		map.put("accountId", userId);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getUserKidsInfos", result, typeToken, handler,
				resultCode);
	
	}

	/**
	 * Asks for the users linked to kidId and reads them as a List of User for the callback.
	 */
	public static void getAllParents(Context context, long kidId, ICallBack<List<User>> callBack) {
		DebugLog.log(UserApi.class, "sendGetAllParentsRequest");
		ZResult result = new ZResult();
		TypeToken<List<User>> typeToken = new ParentListType();
		Map<String, Object> map = new HashMap();
		map.put("kidId", kidId);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getAllParents", result, typeToken, callBack);
	}


	/**
	 * accountId and type go as text; the profile object is nested under the key user.
	 */
	public static void updateUserInfo(Context context, long accountId, User user, Kid kid, int userType,
			ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "sendUpdateUserInfoRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("accountId", accountId + "");
		// user takes precedence, so passing both user and kid sends only the user. With both null,
		// the user key is left out and only accountId and type are sent.
		if (user != null) {
			// The object is nested as the text from toJson, so the body holds serialized data
			// inside a string value.
			map.put("user", JsonUtils.toJson(user));
		} else if (kid != null) {
			map.put("user", JsonUtils.toJson(kid));
		}
		map.put("type", userType + "");

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/updateUserInfo", result, null, callBack);
	
	}

	/**
	 * Sends the device id and client type along with the account id, all as text.
	 */
	public static void logout(Context context, long userId, String deviceId,
			ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "sendLogoutRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("accountId", userId + "");
		map.put("deviceId", deviceId);
		map.put("type", ClientConfig.getClientType(context) + "");

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/logout", result, null, callBack);
	}

	/**
	 * messageType is sent as text next to the phone number and client type.
	 */
	public static void generateVCode(Context context, String phoneNumber,int messageType,
			ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "generateVCode");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("type", ClientConfig.getClientType(context) + "");
		map.put("messageType", messageType + "");
		
		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getVCode", result, null, callBack);
	}

	/**
	 * Sends both the current and the new phone number, together with the verification code,
	 * account id and client type.
	 */
	public static void updatePhoneNumber(Context context, String phoneNumber,
			String newPhoneNumber, long userId, String verificationCode,
			ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "sendUpdatePhoneNumberRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("newPhoneNumber", newPhoneNumber);
		map.put("accountId", userId + "");
		map.put("verificationCode", verificationCode);
		map.put("type", ClientConfig.getClientType(context) + "");
		
		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/updatePhoneNumber", result, null, callBack);
	}

	/**
	 * The only call here that reads a String through StringType and a Handler; the user name and
	 * password are sent as given.
	 */
	public static void registEasemob(Context context, String userName, String password,
			Handler handler, int resultCode) {
		DebugLog.log(UserApi.class, "sendRegistEasemobRequest");
		ZResult result = new ZResult();
		TypeToken<String> typeToken = new StringType();

		Map<String, String> map = new HashMap();
		map.put("userName", userName);
		map.put("password", password);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/registEasemob", result, typeToken, handler,
				resultCode);
	}
	/**
	 * Sends the phone number, password and client type; with no type token, the reply goes to the
	 * String callback.
	 */
	public static void checkPwd(Context context, String phoneNumber, String password,
			ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "sendCheckPwdRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("password", password);
		map.put("type", ClientConfig.getClientType(context) + "");

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/checkPwd", result, null, callBack);
	}
	
	/**
	 * Besides the credentials and device id, sends a fixed deviceType of "0" and the app version
	 * name from AppInfo, and reads the reply into one User.
	 */
	public static void login(Context context, String phoneNumber, String deviceId,
			String password, ICallBack<User> callBack) {
		DebugLog.log(UserApi.class, "sendLoginRequest");
		ZResult result = new ZResult();
		TypeToken<User> typeToken = new UserType();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("type", ClientConfig.getClientType(context) + "");
		map.put("deviceId", deviceId);
		map.put("password", password);
		map.put("deviceType", "0");
		map.put("versionName", AppInfo.getVersionName(context));

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/login", result, typeToken, callBack);
	}

	/**
	 * The whole list of long[] is turned into one string by toJson under "accountIds", so the key
	 * is always present.
	 */
	public static void getUserInfoListByUserIds(Context context,
			List<long[]> accountIds, ICallBack<List<User>> callBack) {
		DebugLog.log(UserApi.class, "sendGetUserInfoListByUserIdsRequest");
		ZResult result = new ZResult();
		// UserListByIdsType declares the same List of User as the other list tokens and is used
		// only here.
		TypeToken<List<User>> typeToken = new UserListByIdsType();

		Map<String, String> map = new HashMap();
		map.put("accountIds", JsonUtils.toJson(accountIds));


		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getUserInfoListByUserIds", result, typeToken, callBack);


	}

	/**
	 * Returns the groups for staffId as a List of Group through the Handler under resultCode.
	 */
	public static void getStaffGroupsByStaffId(Context context, long staffId,Handler handler,int resultCode) {
		DebugLog.log(UserApi.class, "getStaffGroupsByStaffId");
		ZResult result = new ZResult();
		TypeToken<List<Group>> typeToken = new GroupListType();
		Map<String, Object> map = new HashMap();
		map.put("staffId", staffId);

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getStaffGroupsByStaffId", result, typeToken, handler,
				resultCode);

	
	}

	/**
	 * userType is sent as text under the key type; the reply is read as a List of User rather than
	 * one User.
	 */
	public static void getUserInfoByPhoneNumber(Context context,
			String phoneNumber, int userType, ICallBack<List<User>> callBack) {
		DebugLog.log(UserApi.class, "sendGetUserInfoByPhoneNumberRequest");
		ZResult result = new ZResult();
		TypeToken<List<User>> typeToken = new UserListByPhoneType();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("type", userType+"");

		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/getUserInfoByPhoneNumber", result, typeToken, callBack);

	
	}

	/**
	 * Sends the old and new passwords with the phone number and client type, all as text.
	 */
	public static void updatePwd(Context context, String phoneNumber, String oldPwd,
			String newPwd, ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "sendUpdatePwdRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("oldPwd", oldPwd);
		map.put("newPwd", newPwd);
		map.put("type", ClientConfig.getClientType(context) + "");
		
		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/updatePwd", result, null, callBack);
	}

	/**
	 * Sets the password using a verification code instead of the old password, which is what
	 * separates it from updatePwd.
	 */
	public static void forgotPwd(Context context, String phoneNumber,
			String verificationCode, String password, ICallBack<String> callBack) {
		DebugLog.log(UserApi.class, "sendForgotPwdRequest");
		ZResult result = new ZResult();

		Map<String, String> map = new HashMap();
		map.put("phoneNumber", phoneNumber);
		map.put("verificationCode", verificationCode);
		map.put("password", password);
		map.put("type", ClientConfig.getClientType(context) + "");	
		
		request(context, JsonUtils.toLoggedJson(map),
				"/DistagonServer/user/forgotPwd", result, null, callBack);
	}
}
