/*
 * Keeps a membership table in a content provider that links groups to staff users (userId) and
 * kids (kidId), and links a user to their groups. The save methods first clear the old links for
 * that group or user, then write one row per entry, also storing the user, kid or group through
 * UserTable, KidDao or GroupDao. The get methods read ids back and resolve each one through those
 * DAOs, dropping ids that no longer resolve. A row is a user link when userId > 0 and a kid link
 * when kidId > 0. Each constructor resets the static contentUri.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.cache.LoginCache;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.GroupUser;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;

import java.util.ArrayList;
import java.util.List;

public class GroupUserDao
{
	private Context context;
	private ContentResolver resolver;
	public static Uri contentUri;

	public GroupUserDao(Context context)
	{
		contentUri = Uri.parse("content://" + ClientConfig.getProviderAuthorities(context) + "/group_user");
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * kidId takes precedence over staffId; when both are 0 or less, no query runs and the result
	 * is false.
	 */
	private boolean exists(long groupId, long kidId, long staffId)
	{
		Cursor c = null;
		if (kidId > 0)
			c = resolver.query(contentUri, new String[] { "groupId" }, "groupId=" + groupId + " and kidId=" + kidId, null, null);
		else if (staffId > 0)
			c = resolver.query(contentUri, new String[] { "groupId" }, "groupId=" + groupId + " and userId=" + staffId, null, null);
		boolean result = false;
		if (c != null)
		{
			result = c.getCount() > 0;
			c.close();
		}
		return result;
	}

	/**
	 * Always returns a new object whose two lists may be empty.
	 */
	public GroupUser getGroupUser(long groupId)
	{
		GroupUser obj = new GroupUser();
		obj.userList = getUsers(groupId);
		obj.kidList = getKids(groupId);
		return obj;
	}

	// removes a kid (if kidId > 0) or else a user from the group
	public boolean removeMember(long kidId, long userId, long groupId)
	{
		// Stays true only when a row was actually deleted; groupId ≤ 0, both ids ≤ 0, or no
		// matching row all give false.
		boolean result = true;
		if (groupId > 0 && kidId > 0)
		{
			if (resolver.delete(contentUri, "groupId=" + groupId + " and kidId=" + kidId, null) <= 0) {
				result = false;
			}
		}
		else if (groupId > 0 && userId > 0)
		{
			if (resolver.delete(contentUri, "groupId=" + groupId + " and userId=" + userId, null) <= 0) {
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	public boolean saveMember(long groupId, GroupMember obj)
	{
		// Only the kid result is returned; the outcome of saveUsers does not affect it.
		saveUsers(groupId,obj.staffList);
		return saveKids(groupId, obj.kidList, true);
	}

	/**
	 * Returns false without writing for groupId below 1 or a null list; otherwise the group's
	 * existing user links are deleted first, so the list replaces them and an empty list just
	 * clears them.
	 */
	public boolean saveUsers(long groupId, List<User> users) {
		boolean result=true;
		if (groupId>=1 && users!=null)
		{
			removeUsers(groupId);
		}
		else
		{
			return false;
		}

		// One ContentValues is reused; each pass overwrites the same two keys, so nothing from the
		// previous user carries over.
		ContentValues values = new ContentValues();
		for (User user : users)
		{
			values.put("userId", user.id);
			values.put("groupId", groupId);
			// Because old links were just removed, this is true only for a repeated user; for [A,
			// A], the first A is inserted and the second updates that row.
			if (exists(groupId, 0, user.id))
			{
				int returnResult = resolver.update(GroupUserDao.contentUri, values, "groupId=" + groupId + " and userId=" + user.id, null);
				if (returnResult <= 0) {
					result=false;
				}
			}
			else {
				// The user is stored only on the insert path, so a repeated entry is written to
				// UserTable once.
				UserTable userTable=new UserTable(context);
				userTable.saveUser(user);
				Uri returnResult = resolver.insert(GroupUserDao.contentUri, values);
				if (returnResult == null || returnResult.toString().length() <= 0) {
					result=false;
				}
			}
		}
		return result;
	}

	/**
	 * With removeOld false, the kids are added to the existing links instead of replacing them.
	 */
	public boolean saveKids(long groupId, List<Kid> kids, boolean removeOld)
	{
		boolean result=true;
		if (groupId>=1 && kids!=null) {
			if (removeOld) {
				removeKids(groupId);
			}
		} else {
			return false;
		}

		ContentValues values = new ContentValues();
		for (Kid item : kids)
		{
			values.put("kidId", item.id);
			values.put("groupId", groupId);
			//save Kid
			KidDao kidDao = new KidDao(context);
			// Unlike saveUsers, each kid is stored before the existence check, so this happens on
			// both paths.
			kidDao.saveKid(item);
			
			if (exists(groupId, item.id, 0))
			{
				int returnResult = resolver.update(GroupUserDao.contentUri, values, "groupId=" + groupId + " and kidId=" + item.id, null);
				if (returnResult <= 0) {
					result=false;
				}
			}
			else
			{
				Uri returnResult = resolver.insert(GroupUserDao.contentUri, values);
				if (returnResult == null || returnResult.toString().length() <= 0) {
					result=false;
				}
			}
		}
		
		return result;
	}


	public List<User> getUsers(long groupId)
	{
		List<User> list = new ArrayList<User>();
		UserTable userDao = new UserTable(context);
		String selection = "groupId=" + groupId + " and userId>0";
		Cursor c = resolver.query(contentUri, new String[] { "userId" }, selection, null, null);
		if (c != null) {
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("userId"));
				// Every member id is looked up as user type 1.
				User item = userDao.getUser(id, 1);
				if (item != null) {
					list.add(item);
				}
			}
			c.close();
		}

		return list;
	}

	/**
	 * Rejects userId below 1 or a null list. Otherwise it replaces the in-memory LoginCache list
	 * before any provider write, then rebuilds this user's links.
	 */
	public boolean saveGroups(long userId, List<Group> groups) {
		boolean result=true;
		if (userId<1 || groups==null) {
			return false;
		}
		
		LoginCache.setGroupList(groups);
		
		//clear old groups
		resolver.delete(contentUri, "userId=" + userId, null);
		GroupDao groupDao = new GroupDao(context);
		// Deletes every cached group row, including those of other users; groups are stored again
		// only on the insert path below.
		groupDao.clearAll();
		ContentValues values = new ContentValues();
		for (Group group : groups)
		{
			if (group != null) {
				values.put("userId", userId);
				values.put("groupId", group.id);
				// The user's links were just deleted, so this is true only for a group repeated in
				// the list, and that repeat does not save the group again.
				if (exists(group.id, 0, userId))
				{
					int returnResult = resolver.update(GroupUserDao.contentUri, values, "groupId=" + group.id + " and userId=" + userId, null);
					if (returnResult <= 0) {
						result=false;
					}
				}
				else 
				{
					//save group
					groupDao.save(group);
					Uri returnResult = resolver.insert(GroupUserDao.contentUri, values);
					if (returnResult == null || returnResult.toString().length() <= 0) {
						result=false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Links whose group row is gone, for example after clearAll, resolve to null and are skipped.
	 */
	public List<Group> getGroups(long userId) {
		List<Group> list = new ArrayList<Group>();
		String selection = "userId=" + userId;
		Cursor c = resolver.query(contentUri, new String[] { "groupId" }, selection, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				long groupId = c.getLong(c.getColumnIndex("groupId"));
				Group item = new GroupDao(context).getGroup(groupId);
				if (item != null) {
					list.add(item);
				}
			}
			c.close();
		}
		return list;
	}

	public void removeByGroup(long groupId) {
		// Removes both user and kid links of the group.
		resolver.delete(contentUri, "groupId=" + groupId, null);
	}
	
	public List<Kid> getKids(long groupId)
	{
		List<Kid> list = new ArrayList<Kid>();
		KidDao dao = new KidDao(context);
		String selection = "groupId="+groupId+" and kidId>0";
		Cursor c = resolver.query(contentUri, new String[] { "kidId" }, selection, null, null);
		if (c != null)
		{
			while (c.moveToNext()) {
				long kidId = c.getLong(c.getColumnIndex("kidId"));
				// Kids that KidDao cannot load are dropped.
				Kid obj = dao.getKid(kidId);
				if (obj != null) {
					list.add(obj);
				}
			}
			c.close();
		}
		return list;
	}

	public boolean removeUsers(long groupId)
	{
		boolean result = false;
		if (groupId > 0)
		{
			// Returns true when at least one user link was deleted; groupId ≤ 0 gives false
			// without a query.
			result = resolver.delete(GroupUserDao.contentUri, "groupId=" + groupId + " and userId> 0", null) > 0;
		}
		return result;
	}
	
	public boolean removeKids(long groupId)
	{
		boolean result = false;
		if (groupId > 0)
		{
			result = resolver.delete(GroupUserDao.contentUri, "groupId=" + groupId + " and kidId > 0", null) > 0;
		}
		return result;
	}
}
