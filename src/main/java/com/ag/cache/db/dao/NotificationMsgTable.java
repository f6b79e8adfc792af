/*
 * Caches notification messages through a content provider at the notification_msg path, keyed by
 * each message's own id column. Writes first call hasMessage, then update the matching row or
 * insert a new one, so saving the same id twice never adds a second row. Reads either fetch the
 * highest stored id or page backwards through messages twenty at a time, newest first.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ag.cache.ClientConfig;
import com.ag.server.kg.model.NotificationMsg;

import java.util.ArrayList;
import java.util.List;

public class NotificationMsgTable {
	private Context context;
	private ContentResolver resolver;
	/**
	 * Static and shared by every instance. Each constructor call rebuilds it from the current
	 * provider authority, and it is null until the first instance is created.
	 */
	public static Uri notificationUri;
	
	
	public NotificationMsgTable(Context context) {
		notificationUri = Uri.parse("content://"
				+ ClientConfig.getProviderAuthorities(context)
				+ "/notification_msg");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * True when at least one row has this id. The cursor is closed on every path where it is
	 * non-null.
	 */
	private boolean hasMessage(long id){
		Cursor c = resolver.query(notificationUri, new String[]{"id"},"id="+id, null, null);
		boolean isHas = false;
		if (c != null && c.getCount() > 0) {
			isHas = true;
		}
		if (c != null) {
			c.close();
		}
		return isHas;
	}
	
	/**
	 * Upserts each message but returns only the number of newly inserted rows, so a list whose
	 * messages all exist already returns 0. A null list also returns 0.
	 */
	public int saveMessages(List<NotificationMsg> messages) {
		int count = 0;
		if (messages != null) {
			// One ContentValues is reused for every message. This works because all twelve columns
			// are overwritten on each pass.
			ContentValues contentValues = new ContentValues();
			for (NotificationMsg msg : messages) {
				contentValues.put("id", msg.id);
				contentValues.put("content", msg.content);
				contentValues.put("imageResource", msg.imageResource);
				contentValues.put("createTime", msg.createTime);
				contentValues.put("createrId", msg.createrId);
				contentValues.put("type", msg.type);
				contentValues.put("receiverId", msg.receiverId);
				contentValues.put("enroll_id", msg.enroll_id);
				contentValues.put("notificationType", msg.notificationType);
				contentValues.put("schoolId", msg.schoolId);
				contentValues.put("senderName", msg.senderName);
				contentValues.put("title", msg.title);
				if (hasMessage(msg.id)) {
					resolver.update(notificationUri, contentValues, "id="+msg.id, null);
					continue;
				}
				Uri uri = resolver.insert(notificationUri, contentValues);
				if (uri != null && uri.toString().length() > 0) {
					count++;
				}
			}
		}
		return count;
	}
	
	
	/**
	 * Reads the first row under descending id order, which holds the largest id. Returns 0 when
	 * the table is empty or the query yields no cursor.
	 */
	public long getLatestId(){
		long latestId = 0 ;
		String sql = "id DESC";
		Cursor c = resolver.query(notificationUri,new String[]{"id","content","imageResource","createTime","createrId","type","receiverId","notificationType","enroll_id","schoolId","senderName","title"},null, null, sql);
		if (c != null) {
			if (c.moveToNext()) {
				latestId = c.getLong(c.getColumnIndex("id"));
			}
			c.close();
		}
		return latestId;
	}
	
	
	/**
	 * Returns up to 20 messages, newest first. A maxId of 0 or less gives the newest page. Passing
	 * the smallest id of the previous page gives the next older page: after a page holding ids 120
	 * down to 101, maxId 101 returns ids 100 and below.
	 */
	public List<NotificationMsg> getMessagePage(long maxId) {
		String where = null;
		if (maxId > 0)
			where = "id < " + maxId;
		// The page size travels inside the sort-order argument as a LIMIT clause.
		String sql = "id DESC LIMIT 20";

		List<NotificationMsg> msgs = new ArrayList<NotificationMsg>();

		Cursor c = resolver.query(notificationUri,new String[]{"id","content","imageResource","createTime","createrId","type","receiverId","notificationType","enroll_id","schoolId","senderName","title"},where, null, sql);
		if (c != null) {
			while (c.moveToNext()) {
				NotificationMsg msg = new NotificationMsg();
				msg.id = c.getLong(c.getColumnIndex("id"));
				msg.content = c.getString(c.getColumnIndex("content"));
				msg.imageResource = c.getString(c.getColumnIndex("imageResource"));
				msg.createTime = c.getLong(c.getColumnIndex("createTime"));
				msg.createrId = c.getLong(c.getColumnIndex("createrId"));
				msg.type = c.getInt(c.getColumnIndex("type"));
				msg.receiverId = c.getLong(c.getColumnIndex("receiverId"));
				msg.notificationType = c.getInt(c.getColumnIndex("notificationType"));
				msg.enroll_id = c.getLong(c.getColumnIndex("enroll_id"));
				msg.schoolId = c.getInt(c.getColumnIndex("schoolId"));
				msg.senderName = c.getString(c.getColumnIndex("senderName"));
				msg.title = c.getString(c.getColumnIndex("title"));
				if (msg != null)
					msgs.add(msg);
			}
			c.close();
		}
		return msgs;
	}

	
	/**
	 * Upserts one message but returns true only when a new row is inserted. Updating an existing
	 * id, or passing a null message, returns false.
	 */
	public boolean save(NotificationMsg msg){
		boolean isSuccess = false;
		if (msg != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", msg.id);
			contentValues.put("content", msg.content);
			contentValues.put("imageResource", msg.imageResource);
			contentValues.put("createTime", msg.createTime);
			contentValues.put("createrId", msg.createrId);
			contentValues.put("type", msg.type);
			contentValues.put("receiverId", msg.receiverId);
			contentValues.put("notificationType", msg.notificationType);
			contentValues.put("enroll_id", msg.enroll_id);
			contentValues.put("schoolId", msg.schoolId);
			contentValues.put("senderName", msg.senderName);
			contentValues.put("title", msg.title);
			
			if(hasMessage(msg.id)){
				resolver.update(notificationUri, contentValues, "id="+msg.id, null);
			}else{
				Uri uri = resolver.insert(notificationUri, contentValues);
				if (uri != null && uri.toString().length() > 0) {
					isSuccess = true;
				}
			}
			
			
		}
		return isSuccess;
	}
	
}
