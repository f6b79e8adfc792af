/*
 * Caches groups in a content provider table keyed by id, mapping rows to Group objects and back.
 * save inserts or updates by id and stores schoolModules as JSON text made by JsonUtils. getGroup
 * reads that text back as int[] through a SchoolModulesToken, so the two must stay in step. remove
 * also deletes the group's membership rows through GroupUserDao, while clearAll deletes only group
 * rows. Each constructor resets the static contentUri.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.common.media.JsonUtils;
import com.ag.server.kg.model.Group;

public class GroupDao
{
	private Context context;
	private ContentResolver resolver;

	public GroupDao(Context context)
	{
		contentUri=Uri.parse("content://"+ClientConfig.getProviderAuthorities(context)+"/groups");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * Static and shared by all instances; the last constructor call sets it.
	 */
	public static Uri contentUri;
	
	private boolean exists(long id)
	{
		Cursor c = resolver.query(contentUri, new String[] { "id" }, "id=" + id, null, null);
		boolean result = false;
		if (c != null) {
			result = c.getCount() > 0;
			c.close();
		}
		return result;
	}

	/**
	 * Returns null when the cursor is null or empty; only the first matching row is read.
	 */
	public Group getGroup(long id) {
		String selection = "id="+id;
		Cursor c = resolver.query(contentUri,new String[] { "id", "createrId", "name", "des", "mainTeacherId",
			"type", "createrType", "createTime", "startDate", "endDate", "status", "schoolId",
			"schoolName","schoolType","schoolModules"
			}, selection, null, null);
		Group group = null;
		if (c != null) {
			if (c.moveToNext()) {

				group = new Group();
				group.id = c.getLong(c.getColumnIndex("id"));
				group.createrId = c.getLong(c.getColumnIndex("createrId"));
				group.name = c.getString(c.getColumnIndex("name"));
				group.des = c.getString(c.getColumnIndex("des"));
				group.mainTeacherId = c.getLong(c.getColumnIndex("mainTeacherId"));
				group.type = c.getInt(c.getColumnIndex("type"));
				group.createrType = c.getInt(c.getColumnIndex("createrType"));
				group.createTime = c.getLong(c.getColumnIndex("createTime"));
				group.startDate = c.getLong(c.getColumnIndex("startDate"));
				group.endDate = c.getLong(c.getColumnIndex("endDate"));
				group.status = c.getInt(c.getColumnIndex("status"));
				group.schoolId = c.getInt(c.getColumnIndex("schoolId"));
				group.schoolType=c.getInt(c.getColumnIndex("schoolType"));
				group.schoolName=c.getString(c.getColumnIndex("schoolName"));
				// schoolModules is stored as JSON text and decoded back into int[]. It must match
				// the toJson call in save.
				group.schoolModules=JsonUtils.fromJson(c.getString(c.getColumnIndex("schoolModules")), new SchoolModulesToken(this));
			}
			c.close();
		}
		return group;
	}

	/**
	 * Returns true when at least one row was deleted, so it is false on an already empty table;
	 * membership rows are not touched.
	 */
	public boolean clearAll() {
		return resolver.delete(contentUri,null,null)>0;
	}
	
	public boolean save(Group obj) {
		// Null input or an id below 1 is rejected before any query.
		if (obj==null || obj.id<1) {
			return false;
		}
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("id", obj.id);
		values.put("createrId", obj.createrId);
		values.put("name", obj.name);
		values.put("des", obj.des);
		values.put("mainTeacherId", obj.mainTeacherId);
		values.put("type", obj.type);
		values.put("createrType", obj.createrType);
		values.put("createTime", obj.createTime);
		values.put("startDate", obj.startDate);
		values.put("endDate", obj.endDate);
		values.put("status", obj.status);
		values.put("schoolId", obj.schoolId);
		values.put("schoolName", obj.schoolName);
		values.put("schoolType", obj.schoolType);
		values.put("schoolModules", JsonUtils.toJson(obj.schoolModules));
		
		// The existence check chooses the path; an update counts as success when at least one row
		// changed.
		if (exists(obj.id)) {
			int updated = resolver.update(contentUri, values, "id=" + obj.id, null);
			result = updated > 0;
		} else {
			Uri returnResult = resolver.insert(GroupDao.contentUri, values);
			result = returnResult != null && returnResult.toString().length() > 0;
		}
		return result;
	}
	
	/**
	 * Returns 0 both when no group has this id and when the stored type is 0, so callers cannot
	 * tell the two apart.
	 */
	public int getType(long id) {
		int type=0;
		String selection = "id="+id;
		Cursor c = resolver.query(contentUri, new String[] { "type" }, selection, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				type=c.getInt(c.getColumnIndex("type"));
			}
			c.close();
			c = null;
		}
		return type;
	}
	
	/**
	 * Deletes the group row first, then every membership row, user or kid, that has this groupId.
	 */
	public void remove(long id) {
		resolver.delete(contentUri, "id=" + id, null);
		GroupUserDao userDao = new GroupUserDao(context);
		userDao.removeByGroup(id);
	}
}
