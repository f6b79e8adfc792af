/*
 * Stores friend links, keyed by the pair friendId and typeFriend, each with a status, in a content
 * provider, and resolves the linked person through UserTable. save first stores the user, then
 * inserts the link or updates it when the status differs; getStatus returns -1 for "no row", and
 * that value drives the choice. getAll and getByStatus turn rows into Friends or User objects, and
 * hasPending looks for status 0 or 1. Each constructor resets the static contentUri.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.User;

import java.util.ArrayList;
import java.util.List;

public class FriendsDao
{
	private Context context;
	private ContentResolver resolver;

	public FriendsDao(Context context)
	{
		contentUri=Uri.parse("content://"+ClientConfig.getProviderAuthorities(context)+"/friend");
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * Static and shared by all instances; the last constructor call sets it.
	 */
	public static Uri contentUri;
	
	/**
	 * Reads the status of the first row matching both id and type, or -1 when the cursor is null
	 * or empty; save treats -1 as "no link yet".
	 */
	private int getStatus(long id, int type)
	{
		Cursor c = resolver.query(contentUri, new String[] { "status" }, "friendId=" + id + " and typeFriend=" + type, null, null);
		int result = -1;
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				if (c.moveToNext()) {
					result = c.getInt(c.getColumnIndex("status"));
	
				}
			}
		}
		if (c!=null)
			c.close();
		return result;
	}
	
	/**
	 * Every row is returned. When friendId is 0 or the user is not found, friend stays null.
	 */
	public List<Friends> getAll()
	{
		List<Friends> list = new ArrayList<Friends>();
		Cursor cursor = resolver.query(contentUri, new String[] { "friendId", "status", "typeFriend" }, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				Friends item = new Friends();
				item.friendId = cursor.getLong(cursor.getColumnIndex("friendId"));
				item.typeFriend = cursor.getInt(cursor.getColumnIndex("typeFriend"));
				item.status = cursor.getInt(cursor.getColumnIndex("status"));
				if (item.friendId > 0)
				{
					UserTable dao = new UserTable(context);
					item.friend = dao.getUser(item.friendId, item.typeFriend);
				}
				if (item != null) {
					list.add(item);
				}
			}
			cursor.close();
			cursor = null;
		}
		return list;
	}
	
	/**
	 * Passing -1 drops the status filter. Rows whose user is not found in UserTable are left out,
	 * so the list can be shorter than the row count.
	 */
	public List<User> getByStatus(int status)
	{
		List<User> list = new ArrayList<User>();
		String selection=null;
		if (status!=-1) {
			selection="status=" + status;
		}
		Cursor cursor = resolver.query(contentUri, new String[] { "friendId", "status", "typeFriend" }, selection, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				User item = null;
				long id = cursor.getLong(cursor.getColumnIndex("friendId"));
				int typeFriend = cursor.getInt(cursor.getColumnIndex("typeFriend"));
				if (id > 0)
				{
					UserTable dao = new UserTable(context);
					item = dao.getUser(id, typeFriend);
				}
				if (item != null) {
					list.add(item);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns true when at least one link row was deleted; the user row in UserTable is kept.
	 */
	public boolean remove(long id, int type) {
		String selection = "friendId=" + id + " and typeFriend=" + type;
		return resolver.delete(contentUri, selection, null) > 0;
	}
	
	/**
	 * Returns false for ids below 1 before anything is written; a non-null user is stored even if
	 * the link write that follows fails.
	 */
	public boolean save(long id, int status, int friendType, User item) {
		if (id < 1)
			return false;
		//save User
		if (item != null)
		{
			UserTable dao = new UserTable(context);
			dao.saveUser(item);
		}
		
		boolean result = false;
		ContentValues values=new ContentValues();
		values.put("friendId", id);
		values.put("typeFriend", friendType);
		values.put("status", status);
		
		int oldStatus = getStatus(id, friendType);
		if (oldStatus == -1) {
			Uri returnResult = resolver.insert(FriendsDao.contentUri, values);
			result = returnResult != null && returnResult.toString().length() > 0;
		} else {
			//only update when the status changed
			if (oldStatus!=status) {
				String selection = "friendId=" + id + " and typeFriend=" + friendType;
				int returnResult = resolver.update(FriendsDao.contentUri, values, selection , null);
				result = returnResult > 0;
			}
		}
		return result;
	}
	
	/**
	 * Status 0 or 1 counts as pending. Any row with a positive friendId makes the result true, and
	 * the loop stops at the first one.
	 */
	public boolean hasPending(long id, int typeFriend)
	{
		String selection = "(status=0 or status=1) and friendId=" + id + " and typeFriend=" + typeFriend;
		Cursor c = resolver.query(contentUri, new String[] { "friendId", "status", "typeFriend" }, selection, null, null);
		boolean result = false;
		if (c != null) {
			while (c.moveToNext()) {
				long friendId = c.getLong(c.getColumnIndex("friendId"));
				if (friendId > 0) {
					result = true;
					break;
				}
			}
			c.close();
		}
		return result;
	}
}
