/*
 * Links a user to their kids through rows in the user_kid table, one row per user and kid pair.
 * Each kid is passed to KidDao.saveKid before its link row is written, and the whole list is
 * handed to KidGroupDao.replaceAll at the end.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.server.kg.model.Kid;

import java.util.List;

public class UserKidTable {
	private Context context;
	private ContentResolver resolver;
	public static Uri userKidUri;
	
	public UserKidTable(Context context) {
		userKidUri = Uri.parse("content://"
				+ ClientConfig.getProviderAuthorities(context) + "/user_kid");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	private boolean hasUserKid(long userId, long kidId) {
		Cursor c = resolver.query(userKidUri, new String[] { "userId" }, "userId=" + userId+" and kidId="+kidId, null, null);
		boolean hasUserKid = false;
		if (c != null) {
			if (c.getCount() > 0) {
				hasUserKid = true;
			}
			c.close();
		}
		return hasUserKid;
	}

	
	/**
	 * Needs a userId of at least 1 and a non-null list, or it returns false. An empty list returns
	 * true without writing anything. Otherwise the result turns false only when an insert fails,
	 * since update results are not checked.
	 */
	public boolean saveUserKids(long userId,List<Kid> kids) {
		boolean isSuccess = false;
		if (userId >=1 && kids != null) {
			isSuccess=true;
			if (kids.size()>=1) {
				ContentValues contentValues = new ContentValues();
				for (Kid kid: kids) {
					KidDao kidDao=new KidDao(context);
					kidDao.saveKid(kid);
					contentValues.put("kidId", kid.id);
					contentValues.put("userId", userId);
					contentValues.put("relation", kid.relation);
					
					if (hasUserKid(userId,kid.id)) {
						resolver.update(userKidUri, contentValues, "userId=" + userId+" and kidId="+kid.id, null);
					} else {
						Uri uri = resolver.insert(userKidUri, contentValues);
						if (uri == null || uri.toString().length() <= 0) {
							isSuccess = false;
						}
					}
				}
				KidGroupDao kidGroupDao=new KidGroupDao(context);
				kidGroupDao.replaceAll(kids);
			}
		}
		return isSuccess;
	}

}
