/*
 * Reads and writes kid rows through a ContentResolver, at a URI made from the provider authority
 * plus "/kid". getKid turns one row into a Kid, decodes the JSON serviceDesList column, and loads
 * the kid's groups through KidGroupDao. saveKid and updateKidInfo first query with existsKid, then
 * issue either an update or an insert, so each save costs one query plus one write. updateKidDes
 * stores group links first and then changes only the des column of an existing row. Every id
 * selection puts the numeric id directly into the where text.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.common.media.JsonUtils;
import com.ag.prefs.SyncTimePrefs;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.ServiceDes;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子表
 * 
 */
public class KidDao {
	private  Context context;
	private ContentResolver resolver;
	public static Uri contentUri ;
	public KidDao(Context context) {
		// contentUri is static, so each new KidDao overwrites the one value shared by all
		// instances and by outside readers.
		contentUri = Uri.parse("content://" + ClientConfig.getProviderAuthorities(context) + "/kid");
		this.context = context;
		resolver  = context.getContentResolver();
	}

	/**
	 * A null cursor counts as "no row". The save methods use the answer to choose between update
	 * and insert.
	 */
	private boolean existsKid(long kidId) {
		Cursor cursor = resolver.query(contentUri, new String[] { "id" },
				"id" + "=" + kidId, null, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据id查找幼儿
	 * @param kidId
	 * @return
	 */
	public Kid getKid(long kidId) {
		// Stays null when the cursor is null or has no row, so callers must handle a null Kid.
		Kid kid = null;
		String sql = "id" + "=" + kidId;
		// Only the first matching row is read; id is the key, so more than one row is not
		// expected.
		Cursor cursor = resolver.query(contentUri, new String[] {
				"id", "address",
				"allergyHistory", "avatar",
				"birthDate", "bloodType",
				"contactPhone", "country",
				"createTime", "schoolName",
				"schoolId", "phoneNumber",
				"nickName", "nation",
				"name", "mainParentId",
				"idCard", "groupName",
				"groupId", "enrollTime",
				"des", "gender", "mark","serviceDesList",
				"lastSendTime"}, sql, null,null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				kid = new Kid();
				// The id comes from the argument, not from the cursor; the selection guarantees
				// the two are equal.
				kid.id = kidId;
				kid.name = cursor.getString(cursor
						.getColumnIndex("name"));
				kid.nickName = cursor.getString(cursor
						.getColumnIndex("nickName"));
				kid.avatar = cursor.getString(cursor
						.getColumnIndex("avatar"));
				kid.des = cursor.getString(cursor
						.getColumnIndex("des"));
				kid.gender = cursor.getInt(cursor
						.getColumnIndex("gender"));
				kid.birthDate = cursor.getLong(cursor
						.getColumnIndex("birthDate"));
				kid.phoneNumber = cursor.getString(cursor
						.getColumnIndex("phoneNumber"));
				kid.idCard = cursor.getString(cursor
						.getColumnIndex("idCard"));
				kid.contactPhone = cursor.getString(cursor
						.getColumnIndex("contactPhone"));
				kid.allergyHistory = cursor.getString(cursor
						.getColumnIndex("allergyHistory"));
				kid.nation = cursor.getString(cursor
						.getColumnIndex("nation"));
				kid.address = cursor.getString(cursor
						.getColumnIndex("address"));
				kid.mainParentId = cursor.getLong(cursor
						.getColumnIndex("mainParentId"));
				kid.enrollTime = cursor.getLong(cursor
						.getColumnIndex("enrollTime"));
				kid.country = cursor.getString(cursor
						.getColumnIndex("country"));
				kid.bloodType = cursor.getString(cursor
						.getColumnIndex("bloodType"));
				kid.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				kid.mark = cursor.getInt(cursor
						.getColumnIndex("mark"));
				// serviceDesList is stored as JSON text and decoded into List<ServiceDes>. A null
				// or undecodable value is replaced with an empty list further down.
				String serviceDesListStr = cursor.getString(cursor
						.getColumnIndex("serviceDesList"));
				kid.serviceDesList = JsonUtils.fromJson(serviceDesListStr, new TypeToken<List<ServiceDes>>() {
				});
				// Runs another provider query while this cursor is still open. Groups come from
				// the link table, not from this row.
				kid.groups = new KidGroupDao(context).getGroupsOfKid(kidId);
				kid.lastSendTime = cursor.getLong(cursor.getColumnIndex("lastSendTime"));
			}
			cursor.close();
		}

		// Any kid that is returned has a non-null serviceDesList. A missing kid stays null.
		if (kid != null && kid.serviceDesList == null) {
			kid.serviceDesList = new ArrayList<ServiceDes>();
		}

		return kid;
	}

	/**
	 * 保存
	 * 
	 * @param kid
	 * @return
	 */
	public boolean saveKid(Kid kid) {
		// A null kid or an id below 1 returns false without touching the provider.
		if (kid != null && kid.id >= 1) {
			ContentValues cv = new ContentValues();
			cv.put("id", kid.id);
			cv.put("idCard", kid.idCard);
			cv.put("name", kid.name);
			cv.put("nickName", kid.nickName);
			cv.put("birthDate", kid.birthDate);
			cv.put("gender", kid.gender);
			cv.put("avatar", kid.avatar);
			cv.put("contactPhone", kid.contactPhone);
			cv.put("createTime", kid.createTime);
			cv.put("allergyHistory", kid.allergyHistory);
			cv.put("phoneNumber", kid.phoneNumber);
			cv.put("nation", kid.nation);
			cv.put("address", kid.address);
			cv.put("mainParentId", kid.mainParentId);
			cv.put("enrollTime", kid.enrollTime);
			cv.put("country", kid.country);
			cv.put("bloodType", kid.bloodType);
			cv.put("mark", kid.mark);
			// A zero lastSendTime is left out of the values, so an update keeps the stored time
			// instead of resetting it.
			if (kid.lastSendTime > 0) {
				cv.put("lastSendTime", kid.lastSendTime);
			}
			// A null list is left out for the same reason, so the stored JSON survives the update.
			if (kid.serviceDesList != null) {
				cv.put("serviceDesList", JsonUtils.toJson(kid.serviceDesList));
			}

			// Update succeeds only when at least one row changed. des is written only on insert,
			// so on an existing kid it is changed only through updateKidDes.
			if(existsKid(kid.id)){
				int result = resolver.update(contentUri, cv, "id"+"="+kid.id, null);
				if (result > 0) {
					return true;
				}
			}else{
				cv.put("des", kid.des);
				Uri insert = resolver.insert(contentUri, cv);
				// Insert counts as success when the provider returns a non-null, non-empty URI.
				if(insert != null && insert.toString().length() > 0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从数据库取serviceDesList
	 * @param kidId
	 * @return
     */
	public ArrayList<ServiceDes> getServiceDesList(long kidId) {
		// Starting with an empty list means a null cursor or a missing row gives an empty result,
		// never null.
		ArrayList<ServiceDes> serviceDesList = new ArrayList<ServiceDes>();
		String sql = "id" + "=" + kidId;
		Cursor cursor = resolver.query(contentUri, new String[] { "serviceDesList"},sql,null,null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				String serviceDesListStr = cursor.getString(cursor
						.getColumnIndex("serviceDesList"));
				serviceDesList = JsonUtils.fromJson(serviceDesListStr, new TypeToken<ArrayList<ServiceDes>>() {
				});
				if (serviceDesList == null) {
					serviceDesList = new ArrayList<ServiceDes>();
				}
			}
			cursor.close();
		}
		return serviceDesList;
	}

	/**
	 * Unlike saveKid, this writes no mark, lastSendTime or serviceDesList. mainParentId is written
	 * only when it is positive, so a zero cannot clear the stored parent.
	 */
	public boolean updateKidInfo(Kid kid) {
        if (kid != null && kid.id >= 1) {
            ContentValues cv = new ContentValues();
            cv.put("id", kid.id);
            cv.put("idCard", kid.idCard);
            cv.put("name", kid.name);
            cv.put("nickName", kid.nickName);
            cv.put("birthDate", kid.birthDate);
            cv.put("gender", kid.gender);
            cv.put("avatar", kid.avatar);
            cv.put("contactPhone", kid.contactPhone);
            cv.put("createTime", kid.createTime);
            cv.put("allergyHistory", kid.allergyHistory);
            cv.put("phoneNumber", kid.phoneNumber);
            cv.put("nation", kid.nation);
            cv.put("address", kid.address);
            cv.put("enrollTime", kid.enrollTime);
            cv.put("country", kid.country);
            cv.put("bloodType", kid.bloodType);
			if (kid.mainParentId > 0) {
				cv.put("mainParentId", kid.mainParentId);
			}
			boolean result;
			if(existsKid(kid.id)){
				int update = resolver.update(contentUri, cv, "id" + "=" + kid.id,null);
				result = update > 0;
			}else{
				cv.put("des", kid.des);
				Uri insert = resolver.insert(contentUri, cv);
				result = insert != null && insert.toString().length() > 0;
			}

            // The sync time is recorded for any valid id, whether the write succeeded or not.
            SyncTimePrefs.saveLastKidInfoTime(context);
            return result;
        }
        return false;
    }

	/**
	 * Group links are written before des, and whatever saveKidGroups returns is not checked. A kid
	 * with no existing row is not inserted, and the method returns false.
	 */
	public boolean updateKidDes(Kid kid) {
		if (kid != null && kid.id >= 1) {
			if (kid.groups != null && kid.groups.size() > 0) {
				KidGroupDao dao = new KidGroupDao(context);
				dao.saveKidGroups(kid.id, kid.groups);
			}
			ContentValues cv = new ContentValues();
			cv.put("des", kid.des);

			if(existsKid(kid.id)){
				int result = resolver.update(contentUri, cv, "id"+"="+kid.id, null);
				if (result > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
}
