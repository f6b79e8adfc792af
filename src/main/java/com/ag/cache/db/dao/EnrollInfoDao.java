/*
 * Reads and writes enrollment records through a content provider whose authority comes from
 * ClientConfig, and keeps each record's group row in step through GroupDao. Each constructor call
 * rebuilds the static contentUri, so an instance must exist before that URI is used. save inserts
 * or updates by id and then stores the attached group. getAll pairs each row with its locally
 * stored group and drops rows without one. remove deletes both the enrollment and its group.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.server.kg.model.EnrollInfo;

import java.util.ArrayList;
import java.util.List;

public class EnrollInfoDao
{
	private Context context;
	private ContentResolver resolver;
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor with the path
	 * built from that context's authority.
	 */
	public static Uri contentUri;
	
	public interface Columns
	{
		String ID = "id";
		String GROUP_ID = "groupId";
		String STATUS = "status";
		String SCHOOL_ID = "schoolId";
		String CREATE_TIME = "createTime";
		String TITLE = "title";
		String URL = "url";
		String CONTENT = "content";
	}

	public EnrollInfoDao(Context context)
	{
		contentUri=Uri.parse("content://"+ ClientConfig.getProviderAuthorities(context)+"/EnrollInfo");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * A null cursor counts as absent, which sends save down the insert path.
	 */
	private boolean exists(long id)
	{
		Cursor c = resolver.query(contentUri, new String[] { Columns.ID },Columns.ID + "=" + id, null, null);
		boolean result = false;
		if (c != null)
		{
			result = c.getCount() > 0;
			c.close();
		}
		return result;
	}
	
	/**
	 * Only rows with groupId above zero whose group GroupDao can load are returned; a row with
	 * groupId 0, or whose group was removed, is skipped.
	 */
	public List<EnrollInfo> getAll()
	{
		List<EnrollInfo> list=new ArrayList<EnrollInfo>();
		Cursor c = resolver.query(contentUri, new String[] { Columns.ID, Columns.GROUP_ID, Columns.STATUS, Columns.SCHOOL_ID, Columns.CREATE_TIME, Columns.TITLE, Columns.URL, Columns.CONTENT }, null, null, null);
		if (c!=null)
		{
			while (c.moveToNext()) {
				EnrollInfo info = new EnrollInfo();
				info.id = c.getLong(c.getColumnIndex(Columns.ID));
				info.groupId = c.getLong(c.getColumnIndex(Columns.GROUP_ID));
				info.status = c.getInt(c.getColumnIndex(Columns.STATUS));
				info.schoolId = c.getInt(c.getColumnIndex(Columns.SCHOOL_ID));
				info.createTime = c.getLong(c.getColumnIndex(Columns.CREATE_TIME));
				info.title = c.getString(c.getColumnIndex(Columns.TITLE));
				info.url = c.getString(c.getColumnIndex(Columns.URL));
				info.content = c.getString(c.getColumnIndex(Columns.CONTENT));
				if (info.groupId>0) {
					// A fresh GroupDao runs one query per row, so reading n records costs n+1
					// provider queries.
					info.group=new GroupDao(context).getGroup(info.groupId);
					if (info.group!=null) {
						list.add(info);
					}
				}
			}
			c.close();
		}
		return list;
	}

	/**
	 * Removing the group through GroupDao also removes that group's membership rows; groupId is
	 * taken as given and not checked against the stored record.
	 */
	public void remove(long enrollId,long groupId) {
		resolver.delete(contentUri, Columns.ID + "=" + enrollId, null);
		GroupDao dao=new GroupDao(context);
		dao.remove(groupId);
	}
	
	public void save(EnrollInfo info) {
		// Null input or an id below 1 writes nothing.
		if (info!=null && info.id>=1) {
			ContentValues values=new ContentValues();
			values.put(Columns.ID, info.id);
			values.put(Columns.GROUP_ID, info.groupId);
			values.put(Columns.STATUS, info.status);
			values.put(Columns.SCHOOL_ID, info.schoolId);
			values.put(Columns.CREATE_TIME, info.createTime);
			values.put(Columns.TITLE, info.title);
			values.put(Columns.URL, info.url);
			values.put(Columns.CONTENT, info.content);
			
			if (exists(info.id)) {
				int updated = resolver.update(contentUri, values, Columns.ID + "=" + info.id, null);
				// The group is saved only after the enrollment row was written, so a failed update
				// leaves the stored group unchanged.
				if (updated >= 1) {
					//update group info
					new GroupDao(context).save(info.group);
				}
			} else {
				Uri uri=resolver.insert(contentUri, values);
				// A non-null, non-empty returned URI is taken as a successful insert.
				if (uri!=null && uri.toString().length()>0) {
					//add group into local
					new GroupDao(context).save(info.group);
				}
			}
		}
	}
}
