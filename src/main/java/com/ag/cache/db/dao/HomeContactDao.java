/*
 * Caches home-contact messages in a content provider and starts an audio download for each newly
 * inserted message that has a resource. save updates an existing row by id without touching its
 * status, or inserts a new one. On insert, a message with a resource gets status 3, and
 * InterfaceService is asked to download it. updateStatus later changes only that column. Each
 * constructor resets the static contentUri.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ag.cache.ClientConfig;
import com.ag.server.kg.model.HomeContact;
import com.ibm.msg.android.service.InterfaceService;

public class HomeContactDao
{
	private Context context;
	private ContentResolver resolver;

	public HomeContactDao(Context context)
	{
		contentUri = Uri.parse("content://" + ClientConfig.getProviderAuthorities(context) + "/homeContact");
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	public static Uri contentUri;

	private boolean exists(long id) {
		Cursor c = resolver.query(contentUri, new String[] { "content" }, "id=" + id, null, null);
		boolean result = false;
		if (c != null) {
			result = c.getCount() > 0;
			c.close();
		}
		return result;
	}
	
	/**
	 * Sorting by id descending and reading the first row gives the largest stored id, or 0 when
	 * the table is empty or the cursor is null.
	 */
	public long getLatestId() {
		long id = 0;
		String selection = null;
		String orderBy = "id DESC ";
		Cursor c = resolver.query(contentUri, new String[] { "id", "content", "createrId", "createTime",
				"resource", "length", "status" }, selection, null, orderBy);
		if (c != null) {
			if (c.moveToNext()) {
				id = c.getLong(c.getColumnIndex("id"));
			}
			c.close();
		}
		return id;
	}
	
	public boolean updateStatus(long id, int status)
	{
		boolean result = false;
		// Ids below 1 are ignored; the result is true when a row was updated.
		if (id>=1)
		{
			ContentValues values=new ContentValues();
			values.put("status", status);
			result=resolver.update(contentUri, values, "id="+id, null)>0;
		}
		return result;
	}
	
	/**
	 * Only a successful insert returns true; the update path leaves the result false even when the
	 * row changed.
	 */
	public boolean save(HomeContact obj) {
		boolean result = false;
		if (obj != null) {
			ContentValues values = new ContentValues();
			values.put("id", obj.id);
			values.put("content", obj.content);
			values.put("createrId", obj.createrId);
			values.put("createTime", obj.createTime);
			values.put("resource", obj.resource);
			values.put("length", obj.length);
			
			if (exists(obj.id)) {
				resolver.update(contentUri, values, "id=" + obj.id, null);
			} else {
				// The download is started before the row is inserted, and its status is already
				// set to 3.
				if (obj != null && (!TextUtils.isEmpty(obj.resource))) {
					values.put("status", 3);
					InterfaceService.startServiceForDownloadAudio(context, obj);
				}
				Uri returnResult = resolver.insert(HomeContactDao.contentUri, values);
				result = returnResult != null && returnResult.toString().length() > 0;
			}
		}
		return result;
	}
}
