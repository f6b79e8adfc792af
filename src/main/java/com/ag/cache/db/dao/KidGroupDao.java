/*
 * Keeps link rows pairing a kidId with a groupId, at "/kid_group". Reads take each linked groupId
 * and fetch the Group through GroupDao. saveKidGroups saves each Group through GroupDao, then
 * inserts any missing link, and never removes a link. replaceAll deletes the whole table, rebuilds
 * it from a list of kids, and then hands that list to LoginCache.updateKids.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.cache.LoginCache;
import com.ag.prefs.SyncTimePrefs;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.Kid;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿群组表
 *
 */
public class KidGroupDao {
	private Context context;
	private ContentResolver resolver;
	public static Uri contentUri ;
	public KidGroupDao(Context context) {
		contentUri = Uri.parse("content://" + ClientConfig.getProviderAuthorities(context) + "/kid_group");
		this.context = context;
		resolver = context.getContentResolver();
	}

	/**
	 * 从数据库删除所有
	 *
	 * @return
	 */
	private boolean deleteAll() {
		// With no selection, this deletes the links of every kid.
		int delete = resolver.delete(contentUri, null, null);
		return delete > 0;
	}

	/**
	 * Matches on both ids, so a pair is reported only when that exact link exists.
	 */
	private boolean existsInGroup(long groupId, long kidId) {
		Cursor cursor = resolver.query(contentUri,
				new String[] { "groupId" }, "groupId"
				+ "=" + groupId+" and "+"kidId"+"="+kidId, null, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据id查找幼儿群组
	 *
	 * @param kidId
	 * @return
	 */
	public List<Group> getGroupsOfKid(long kidId) {
		List<Group> result = new ArrayList<Group>();
		String sql = "kidId" + "=" + kidId;
		Cursor cursor = resolver.query(contentUri, new String[]{"kidId","groupId"},sql, null,null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long groupId = cursor.getLong(cursor
						.getColumnIndex("groupId"));
				// A new GroupDao does one query per link. Links whose group getGroup cannot find
				// are left out of the result.
				Group group = new GroupDao(context).getGroup(groupId);
				if (group != null) {
					result.add(group);
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 保存
	 *
	 * @param list
	 * @return
	 */
	public boolean saveKidGroups(long kidId, List<Group> list) {
		// An id below 1 returns false. A null or empty list returns true without writing anything
		// and without recording a sync time.
		if (kidId >= 1) {
			if (list != null && list.size() != 0) {
				// One ContentValues is reused for every group; both keys are overwritten on each
				// pass.
				ContentValues cv = new ContentValues();
				boolean result = true;
				for (Group group : list) {
					new GroupDao(context).save(group);
					cv.put("kidId", kidId);
					cv.put("groupId", group.id);

					// Links that already exist are skipped, so repeated saves create no
					// duplicates. A failed insert sets the result to false, but the loop goes on.
					if(!existsInGroup(group.id, kidId)){
						Uri insert = resolver.insert(contentUri, cv);
						if(!(insert != null && insert.toString().length() > 0)){
							result = false;
						}
					}
				}
				// Recorded even when some insert failed.
				SyncTimePrefs.saveLastKidGroupTime(context);
				return result;
			}
			return true;
		}
		return false;
	}

	/**
	 * 保存
	 *
	 * @param list
	 * @return
	 */
	public boolean replaceAll(List<Kid> list) {
		// A null or empty list returns false and leaves the table as it is. Otherwise everything
		// is deleted first, so links for kids missing from the list disappear.
		if (list != null && list.size() != 0) {
			deleteAll();
			for (Kid kid : list) {
				if (kid != null && kid.id > 0) {
					// Results of the individual saves are not checked; the method returns true
					// once the loop ends.
					saveKidGroups(kid.id, kid.groups);
				}
			}
			// 重新缓存session
			LoginCache.updateKids(context, list);
			return true;
		}
		return false;
	}

}
