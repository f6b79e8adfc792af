/*
 * Keeps a queue of background work items in the work table, addressed by the provider's _id
 * column. saveWork dedupes on the combination of requestParam, type and createTime through
 * findWorkId. A new insert broadcasts showWorkCount so listeners can refresh a pending count, and
 * deleteWork sends the same broadcast. Each item carries a JSON map of message ids in msgIds.
 * removeMsgFromWork edits that map through updateWork and drops the item through deleteWork once
 * the map is empty. markInterruptedAsFailed moves every in-progress item to failed.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ag.cache.ClientConfig;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.JsonUtils;
import com.ag.server.kg.model.Work;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkTable {
	private Context context;
	private ContentResolver resolver;
	public static Uri workUri;
	
	public WorkTable(Context context) {
		workUri = Uri.parse("content://"
				+ ClientConfig.getProviderAuthorities(context) + "/work");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	
	/**
	 * Returns the _id of the first row matching all three fields, or 0 when none does.
	 * requestParam is bound as a selection argument, while the two numbers are concatenated into
	 * the clause.
	 */
	private long findWorkId(String requestParam,int type,long createTime){
		long id=0;
		Cursor c = resolver.query(workUri, new String[] { "_id" }, "requestParam=? and type="+type+" and createTime="+createTime, new String[] { requestParam },null);
		if (c != null) {
			if (c.getCount() > 0 && c.moveToNext()) {
				id=c.getLong(c.getColumnIndex("_id"));
			}
			c.close();
		}
		return id;
	}
	
	/**
	 * 获取未完成数量
	 */
	public int countUnfinished(){
		int num=0;
		// Counts every row whose status is not STATUS_SUCCESS, so failed and in-progress items
		// both count.
		Cursor c = resolver.query(workUri, new String[] { "_id" }, "status!="+Work.STATUS_SUCCESS,null,"_id ASC");
		if (c!=null){
			num=c.getCount();
			c.close();
		}
		return num;
	}
	
	/**
	 * 插入任务下载到数据库中
	 */
	public long saveWork(Work work) {
		long id=-1;
		if (work!=null && !TextUtils.isEmpty(work.requestParam)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("requestParam", work.requestParam);
			contentValues.put("type", work.type);
			contentValues.put("status", work.status);
			contentValues.put("createTime", work.createTime);
			contentValues.put("desc", work.desc);
			contentValues.put("msgIds", work.msgIds);
			contentValues.put("groupId", work.groupId);
			
			id = findWorkId(work.requestParam,work.type,work.createTime);
			if (id>0) {
				resolver.update(workUri, contentValues, "requestParam=? and type="+work.type+" and createTime="+work.createTime, new String[] { work.requestParam });
			} else {
				Uri uri = resolver.insert(workUri, contentValues);
				if (uri != null && uri.toString().length() > 0) {
					id = (int) ContentUris.parseId(uri);
					Intent intent=new Intent(ActionConstants.showWorkCount);
					context.sendBroadcast(intent);
				} else {
					id = -1;
				}
			}
		}
		return id;
	}
	
	/**
	 * 查询任务下载列表
	 */
	public List<Work> listWorks(int type,long groupId) {
		List<Work> list=new ArrayList<Work>();
		// groupId is matched in the filter but not read back, so the returned items keep the Work
		// default for it.
		Cursor c=resolver.query(workUri,new String[]{"_id","desc","createTime","msgIds","requestParam","status","type"}, "type="+type+ " and groupId="+groupId,null,"_id ASC");
		if (c!=null){
			while(c.moveToNext()){
				Work work=new Work();
				work.id=c.getLong(c.getColumnIndex("_id"));
				work.status=c.getInt(c.getColumnIndex("status"));
				work.type=c.getInt(c.getColumnIndex("type"));
				work.requestParam=c.getString(c.getColumnIndex("requestParam"));
				work.createTime=c.getLong(c.getColumnIndex("createTime"));
				work.msgIds=c.getString(c.getColumnIndex("msgIds"));
				work.desc=c.getString(c.getColumnIndex("desc"));
				list.add(work);
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * 删除任务下载
	 */
	public boolean deleteWork(long id) {
		boolean isSuccess = false;
		int count = resolver.delete(workUri, "_id=" + id, null);
		if (count > 0) {
			isSuccess = true;
		}
		// The broadcast is sent even when no row was deleted.
		Intent intent=new Intent(ActionConstants.showWorkCount);
		context.sendBroadcast(intent);
		return isSuccess;
	}
	
	
	/**
	 * 从任务下载中删除一条消息，如果剩余为空，则删除数据库中这条记录
	 */
	public boolean removeMsgFromWork(long msgId,long workId) {
		boolean isDelete=false;
		Work work=null;
		Cursor c = resolver.query(workUri,new String[]{"_id","desc","createTime","msgIds","requestParam","status","type","groupId"}, "_id="+workId,null,null);
		if (c!=null){
			while(c.moveToNext()){
				work=new Work();
				work.id=c.getLong(c.getColumnIndex("_id"));
				work.status=c.getInt(c.getColumnIndex("status"));
				work.type=c.getInt(c.getColumnIndex("type"));
				work.requestParam=c.getString(c.getColumnIndex("requestParam"));
				work.createTime=c.getLong(c.getColumnIndex("createTime"));
				work.desc=c.getString(c.getColumnIndex("desc"));
				work.msgIds=c.getString(c.getColumnIndex("msgIds"));
				work.groupId=c.getLong(c.getColumnIndex("groupId"));
				break;
			}
			if(work!=null){
				HashMap<Long,String> msgIds = JsonUtils.fromJson(work.msgIds, new TypeToken<HashMap<Long,String>>(){});
				HashMap<Long,String> newList=new HashMap<Long,String>();
				// A null parse result or an empty map carries through unchanged and leads to
				// deletion below.
				if(msgIds==null || msgIds.isEmpty()){
					newList=msgIds;
				}else{
					newList.putAll(msgIds);
					if(msgIds.containsKey(msgId)){
						newList.remove(msgId);
					}
				}
				if(newList==null || newList.isEmpty()){
					deleteWork(workId);
					isDelete=true;
				}else{
					work.msgIds=JsonUtils.toJson(newList);
					updateWork(work);
				}
			}
			c.close();
		}
		return isDelete;
	}
	
	
	
	/**
	 * 查询所有的任务下载列表
	 */
	public List<Work> listAllWorks() {
		List<Work> list = new ArrayList<Work>();
		Cursor c = resolver.query(workUri, new String[] { "_id", "desc",
				"createTime", "msgIds", "requestParam", "status", "type","groupId" },
				null, null, "_id ASC");
		if (c != null) {
			while (c.moveToNext()) {
				Work work = new Work();
				work.id = c.getLong(c.getColumnIndex("_id"));
				work.status = c.getInt(c.getColumnIndex("status"));
				work.type = c.getInt(c.getColumnIndex("type"));
				work.requestParam = c.getString(c.getColumnIndex("requestParam"));
				work.createTime = c.getLong(c.getColumnIndex("createTime"));
				work.msgIds = c.getString(c.getColumnIndex("msgIds"));
				work.desc = c.getString(c.getColumnIndex("desc"));
				work.groupId = c.getLong(c.getColumnIndex("groupId"));
				list.add(work);
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * 更改当前任务下载状态
	 */
	public boolean updateWork(Work work){
		// Builds a partial update that writes only non-empty strings, a positive status and
		// createTime, and a type of 1 or 2. Fields left at zero or empty keep their stored values
		// and cannot be cleared this way. groupId is never written here.
		boolean isSuccess = false;
		if (work != null && work.id >0) {
			ContentValues contentValues = new ContentValues();
			if(!TextUtils.isEmpty(work.requestParam))
				contentValues.put("requestParam", work.requestParam);
			if(work.type>0 && work.type<3)
				contentValues.put("type", work.type);
			if(work.status>0)
				contentValues.put("status", work.status);
			if(work.createTime>0)
				contentValues.put("createTime", work.createTime);
			if(!TextUtils.isEmpty(work.msgIds))
				contentValues.put("msgIds", work.msgIds);
			if(!TextUtils.isEmpty(work.desc))
				contentValues.put("desc", work.desc);
			
			int count = resolver.update(workUri, contentValues, "_id=" + work.id, null);
			if (count > 0) {
					isSuccess=true;
				}
		}
		return isSuccess;
	}
	
	/**
	 * 重置中断的任务。
	 */
	public void markInterruptedAsFailed() {
		// Rows whose status is STATUS_ING are set to STATUS_FAIL, and other rows are untouched.
		ContentValues values = new ContentValues();
		values.put("status", Work.STATUS_FAIL);
		 resolver.update(workUri, values, "status=" + Work.STATUS_ING, null);
	}

}
