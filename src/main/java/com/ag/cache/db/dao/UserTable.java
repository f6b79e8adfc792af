/*
 * Stores and reads user profiles in the user table. A row is identified by the pair of user id and
 * roleType rather than by id alone, so one id can hold a separate profile for each role. saveUser
 * checks for that pair with hasUser and then updates or inserts, and getUser reads the same pair
 * back into a User object.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.server.kg.model.User;

public class UserTable {
	private Context context;
	private ContentResolver resolver;
	/**
	 * Static and shared by every instance. Each constructor call rebuilds it, and it is null until
	 * the first instance exists.
	 */
	public static Uri userUri;
	
	public UserTable(Context context) {
		userUri = Uri.parse("content://"
				+ ClientConfig.getProviderAuthorities(context) + "/user");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	private boolean hasUser(long userId, int roleType) {
		Cursor c = resolver.query(userUri, new String[] { "_id","id" }, "id=" + userId+" and roleType="+roleType, null, null);
		boolean hasUser = false;
		if (c != null) {
			if (c.getCount() > 0) {
				hasUser = true;
			}
			c.close();
		}
		return hasUser;
	}
	
	/**
	 * Returns null when no row matches the id and role pair. Only the first matching row is read.
	 */
	public User getUser(long userId, int roleType) {
		User user = null;
		Cursor c = resolver
				.query(userUri,
						new String[] { "_id", "id","name", "nickName", "avatar", "des",
								"gender", "birthDate", "phoneNumber", "status",
								"workphone", "workAddress", "familyAddress",
								"politicsStatus", "education", "university",
								"familyRegister", "company", "jobTitle",
								"marital","roleType","bloodType","nation","country","selectGroupId" }, "id=" + userId+" and roleType="+roleType, null,
						null);
		if (c != null) {
			if (c.moveToNext()) {
				user = new User();
				// The id comes from the argument, not the cursor. The row was matched on that id,
				// so the two agree.
				user.id=userId;
				user.name = c.getString(c.getColumnIndex("name"));
				user.nickName = c.getString(c.getColumnIndex("nickName"));
				user.avatar = c.getString(c.getColumnIndex("avatar"));
				user.des = c.getString(c.getColumnIndex("des"));
				user.gender = c.getInt(c.getColumnIndex("gender"));
				user.birthDate = c.getLong(c.getColumnIndex("birthDate"));
				user.phoneNumber = c.getString(c.getColumnIndex("phoneNumber"));
				user.status = c.getInt(c.getColumnIndex("status"));
				user.workphone = c.getString(c.getColumnIndex("workphone"));
				user.familyAddress = c.getString(c
						.getColumnIndex("familyAddress"));
				user.workAddress = c.getString(c.getColumnIndex("workAddress"));
				user.politicsStatus = c.getString(c
						.getColumnIndex("politicsStatus"));
				user.education = c.getString(c.getColumnIndex("education"));
				user.university = c.getString(c.getColumnIndex("university"));
				user.familyRegister = c.getString(c
						.getColumnIndex("familyRegister"));
				user.company = c.getString(c.getColumnIndex("company"));
				user.jobTitle = c.getString(c.getColumnIndex("jobTitle"));
				user.marital = c.getInt(c.getColumnIndex("marital"));
				user.roleType=c.getInt(c.getColumnIndex("roleType"));
				user.bloodType=c.getString(c.getColumnIndex("bloodType"));
				user.nation=c.getString(c.getColumnIndex("nation"));
				user.country=c.getString(c.getColumnIndex("country"));
				user.selectGroupId=c.getLong(c.getColumnIndex("selectGroupId"));
			}
			c.close();
		}
		return user;
	}

	/**
	 * Requires a non-null user with an id of at least 1. Returns true when an update changes at
	 * least one row or an insert returns a URI, and false otherwise.
	 */
	public boolean saveUser(User user) {
		boolean isSuccess = false;
		if (user != null && user.id >=1) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", user.id);
			contentValues.put("name",user.name);
			contentValues.put("nickName", user.nickName);
			contentValues.put("avatar", user.avatar);
			contentValues.put("des", user.des);
			contentValues.put("gender", user.gender);
			contentValues.put("birthDate", user.birthDate);
			contentValues.put("phoneNumber", user.phoneNumber);
			contentValues.put("status", user.status);
			contentValues.put("workphone", user.workphone);
			contentValues.put("familyAddress", user.familyAddress);
			contentValues.put("workAddress", user.workAddress);
			contentValues.put("politicsStatus", user.politicsStatus);
			contentValues.put("education", user.education);
			contentValues.put("university", user.university);
			contentValues.put("familyRegister", user.familyRegister);
			contentValues.put("company", user.company);
			contentValues.put("jobTitle", user.jobTitle);
			contentValues.put("marital", user.marital);
			contentValues.put("roleType", user.roleType);
			contentValues.put("bloodType", user.bloodType);
			contentValues.put("nation", user.nation);
			contentValues.put("country", user.country);
			// selectGroupId is written only when positive. Saving a user with 0 therefore keeps
			// the stored group on update, and on insert leaves the column to its table default.
			if(user.selectGroupId>0){
				contentValues.put("selectGroupId", user.selectGroupId);
			}
			
			// The where clause repeats the id and roleType pair used by hasUser, so only that
			// role's row is changed.
			if (hasUser(user.id, user.roleType)) {
				int rst =resolver.update(userUri, contentValues, "id=" + user.id+" and roleType="+user.roleType, null);
				if(rst>0){
					isSuccess=true;
				}
			} else {
				Uri uri = resolver.insert(userUri, contentValues);
				if (uri != null && uri.toString().length() > 0) {
					isSuccess = true;
				}
			}
			
		}
		return isSuccess;
	}

}
