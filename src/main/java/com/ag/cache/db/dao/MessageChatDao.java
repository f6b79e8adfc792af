/*
 * Stores chat messages as rows in a content provider table and reads them back into MessageChat
 * objects. Each query names the same set of columns and copies each one onto a new object by
 * column name. Group lookups use group_id when it is positive and fall back to the prigroup_id
 * string otherwise. The constructor writes the shared static contentUri, so each new instance
 * points every instance at its context's provider authority. Inserts and successful updates
 * refresh a per-group fresh time through touchGroupCache, and saveMessage and updateReceiverIds
 * also update the recent-chat list through LatelyChatDao.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ag.cache.FreshTimeCache;
import com.ag.cache.ClientConfig;
import com.ag.cache.LoginCache;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ibm.msg.android.service.InterfaceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 描述: 本地的消息聊天数据存储<br>
 * 功能: 保存消息到数据库<br>
 * 作用: 管理数据<br>
 * 用法: 保存、更新、查询、删除等操作<br>
 */

public class MessageChatDao {
	/**
	 * 聊天记录表格
	 */
	public static Uri contentUri = null;
	/**
	 * Needed after construction for the current login user, the fresh-time cache, the
	 * LatelyChatDao instances and the audio download service.
	 */
	private Context context;
	private ContentResolver resolver;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public MessageChatDao(Context context) {
		// The URI is built from the provider authority returned for this context and assigned to a
		// static field, so the value from the most recently constructed instance is the one all
		// instances use.
		contentUri = Uri.parse("content://"
				+ ClientConfig.getProviderAuthorities(context)
				+ "/message_chat");
		this.context = context;
		resolver = context.getContentResolver();
	}

	/**
	 * 判断当前该分组是否为空分组
	 * @param prigroup_id
	 * @return
	 */
	private boolean isGroupEmptyForUser(String prigroup_id) {
		// A group counts as empty when it has no row sent by anyone other than the current user;
		// with no logged-in user it is treated as empty without a query.
		boolean isEmpty = true;
		User user = LoginCache.getCurrentUser(context);
		if (user != null) {
			// A row belongs to someone else if either its sender id or its sender role differs.
			// For example, with user id 7 and role 2, a row with senderId 7 and typeSender 1 still
			// counts, so the group is not empty.
			Cursor cursor = resolver
					.query(contentUri, new String[] { "id" },
							"prigroup_id=? and (senderId!="
									+ user.id
									+ " or typeSender!="
									+ user.roleType
									+ ")", new String[] { prigroup_id }, null);
			isEmpty = cursor == null || cursor.getCount() <= 0;
			if (cursor != null)
				cursor.close();
		}
		return isEmpty;
	}

	/**
	 * 刷新本地消息缓存的更新时间，消息保存或者同步成功后调用
	 * @param message
	 */
	private void touchGroupCache(MessageChat message){
		// Only messages with status 0 refresh the fresh time, and the new time is the message's
		// createTime.
		if(message == null || message.status != 0)
			return;
		String tipKey = "msg_groups_";
		// Types 0 and 2 are keyed by prigroup_id and type 1 by group_id, so a type 1 message in
		// group 15 writes key "msg_groups_15". Any other type falls through and writes under the
		// bare prefix.
		switch (message.type) {
		case 0:
		case 2:
			tipKey += message.prigroup_id;
			break;
		case 1:
			tipKey +=message.group_id;
			break;
		default:
			break;
		}
		FreshTimeCache.saveFreshTime(context, tipKey, message.createTime);
	}

	/**
	 * 根据消息内容查询本地消息，按_id升序
	 * @param content
	 * @return
	 */
	public List<MessageChat> getMessagesByContent(String content) {
		// Matches content exactly. String.valueOf turns a null argument into the text "null", so a
		// null search only finds rows whose content is that literal text.
		List<MessageChat> messages = new ArrayList<MessageChat>();
		Cursor cursor = resolver
				.query(contentUri,
						new String[] { "_id", "id",
								"createTime",
								"contentType",
								"content", "length",
								"senderName",
								"senderId",
								"typeSender",
								"group_id", "status",
								"type",
								"prigroup_id",
								"receiverIds",
								"upload_flag",
								"kidId",
								"shareType",
								"workId"}, "content=?", new String[] { String.valueOf(content) },
						"_id ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MessageChat message = new MessageChat();

				message._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				message.id = cursor.getLong(cursor
						.getColumnIndex("id"));
				message.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				message.contentType = cursor.getInt(cursor
						.getColumnIndex("contentType"));
				message.content = cursor.getString(cursor
						.getColumnIndex("content"));
				message.length = cursor.getInt(cursor
						.getColumnIndex("length"));
				message.senderName = cursor.getString(cursor
						.getColumnIndex("senderName"));
				message.senderId = cursor.getLong(cursor
						.getColumnIndex("senderId"));
				message.kidId = cursor.getLong(cursor
						.getColumnIndex("kidId"));
				message.typeSender = cursor.getInt(cursor
						.getColumnIndex("typeSender"));
				message.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				message.group_id = cursor.getInt(cursor
						.getColumnIndex("group_id"));
				message.type = cursor
						.getInt(cursor.getColumnIndex("type"));
				message.prigroup_id = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
				message.receiverIds = cursor.getString(cursor
						.getColumnIndex("receiverIds"));
				message.workId = cursor.getLong(cursor
						.getColumnIndex("workId"));
				message.shareType = cursor.getInt(cursor
						.getColumnIndex("shareType"));
				// Any stored upload_flag other than 1, including 0, maps to false.
				message.uploadSuccess = cursor.getInt(cursor
						.getColumnIndex("upload_flag")) == 1 ? true
						: false;
				
				
				messages.add(message);
			}
			cursor.close();
		}
		return messages;
	}
	
	
	
	/**
	 * 获取某个分组最新的20条消息，按时间升序返回
	 * @param prigroup_id
	 * @param group_id
	 * @return
	 */
	public List<MessageChat> getLatestMessages(String prigroup_id, long group_id) {
		List<MessageChat> messages = new ArrayList<MessageChat>();
		String where;
		String[] whereArgs = null;
		// A positive group_id takes precedence and prigroup_id is then ignored. With no positive
		// group_id and an empty prigroup_id, an empty list is returned without a query.
		if (group_id > 0) {
			where = "group_id=" + group_id;
		} else {
			if (TextUtils.isEmpty(prigroup_id))
				return messages;
			where = "prigroup_id=?";
			whereArgs = new String[] { prigroup_id };
		}
		// The sort string carries both the newest-first order and a cap of 20 rows, so the newest
		// 20 are fetched.
		Cursor cursor = resolver
				.query(contentUri,
						new String[] { "_id", "id",
								"createTime",
								"contentType",
								"content", "length",
								"senderName",
								"senderId",
								"typeSender",
								"group_id", "status",
								"type",
								"prigroup_id",
								"receiverIds",
								"upload_flag",
								"kidId",
								"shareType",
								"workId"}, where, whereArgs,
						"createTime DESC LIMIT 20");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MessageChat message = new MessageChat();

				message._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				message.id = cursor.getLong(cursor
						.getColumnIndex("id"));
				message.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				message.contentType = cursor.getInt(cursor
						.getColumnIndex("contentType"));
				message.content = cursor.getString(cursor
						.getColumnIndex("content"));
				message.length = cursor.getInt(cursor
						.getColumnIndex("length"));
				message.senderName = cursor.getString(cursor
						.getColumnIndex("senderName"));
				message.senderId = cursor.getLong(cursor
						.getColumnIndex("senderId"));
				message.kidId = cursor.getLong(cursor
						.getColumnIndex("kidId"));
				message.typeSender = cursor.getInt(cursor
						.getColumnIndex("typeSender"));
				message.status = cursor.getInt(cursor
						.getColumnIndex("status"));

				message.group_id = cursor.getInt(cursor
						.getColumnIndex("group_id"));
				message.type = cursor
						.getInt(cursor.getColumnIndex("type"));
				message.prigroup_id = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
				message.receiverIds = cursor.getString(cursor
						.getColumnIndex("receiverIds"));
				
				message.workId = cursor.getLong(cursor
						.getColumnIndex("workId"));
				message.shareType = cursor.getInt(cursor
						.getColumnIndex("shareType"));

				message.uploadSuccess = cursor.getInt(cursor
						.getColumnIndex("upload_flag")) == 1 ? true
						: false;
				// A newly constructed message is never null here, so every row is added.
				if (message != null) {
					messages.add(message);
				}
			}
			cursor.close();
		}
		// Flips the newest-first rows into oldest-first order. For example, createTimes 30, 20, 10
		// come back as 10, 20, 30.
		if (messages.size() > 1)
			Collections.reverse(messages);
		return messages;
	}

	/**
	 * 获取某一节点之前的消息数据
	 * 
	 * @param prigroup_id
	 * @param group_id
	 * @param createTime
	 *            传入的节点
	 * @return
	 */
	public List<MessageChat> getMessagesBefore(String prigroup_id,
			long group_id, long createTime) {
		List<MessageChat> messages = new ArrayList<MessageChat>();
		// The comparison is strict, so the row at the given createTime is excluded. Passing the
		// oldest createTime of the page already shown returns up to 20 earlier rows without
		// repeating it.
		String where = "createTime<" + createTime;
		String[] whereArgs = null;
		if (group_id > 0) {
			where += " and group_id=" + group_id;
		} else {
			if (TextUtils.isEmpty(prigroup_id))
				return messages;
			where += " and prigroup_id=?";
			whereArgs = new String[] { prigroup_id };
		}
		// 获取比我最后一条本地消息更早的本地消息
		Cursor cursor = resolver
				.query(contentUri,
						new String[] { "_id", "id",
								"createTime",
								"contentType",
								"content", "length",
								"senderName",
								"senderId",
								"typeSender",
								"group_id", "status",
								"type",
								"prigroup_id",
								"receiverIds",
								"upload_flag",
								"kidId",
								"shareType",
								"workId"}, where, whereArgs,
						"createTime DESC LIMIT 20");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MessageChat message = new MessageChat();

				message._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				message.id = cursor.getLong(cursor
						.getColumnIndex("id"));
				message.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				message.contentType = cursor.getInt(cursor
						.getColumnIndex("contentType"));
				message.content = cursor.getString(cursor
						.getColumnIndex("content"));
				message.length = cursor.getInt(cursor
						.getColumnIndex("length"));
				message.senderName = cursor.getString(cursor
						.getColumnIndex("senderName"));
				message.senderId = cursor.getLong(cursor
						.getColumnIndex("senderId"));
				message.kidId = cursor.getLong(cursor
						.getColumnIndex("kidId"));
				message.typeSender = cursor.getInt(cursor
						.getColumnIndex("typeSender"));
				message.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				message.group_id = cursor.getInt(cursor
						.getColumnIndex("group_id"));
				message.type = cursor
						.getInt(cursor.getColumnIndex("type"));
				message.prigroup_id = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
				message.receiverIds = cursor.getString(cursor
						.getColumnIndex("receiverIds"));
				
				message.workId = cursor.getLong(cursor
						.getColumnIndex("workId"));
				message.shareType = cursor.getInt(cursor
						.getColumnIndex("shareType"));
				message.uploadSuccess = cursor.getInt(cursor
						.getColumnIndex("upload_flag")) == 1 ? true
						: false;
				if (message != null) {
					messages.add(message);
				}
			}
			cursor.close();
		}
		// The same reversal as getLatestMessages gives an ascending page that can be placed before
		// the current list.
		if (messages.size() > 1)
			Collections.reverse(messages);
		return messages;
	}

	/**
	 * 将状态1的消息改为状态2，状态3的消息改为状态4
	 */
	public void resetPendingStatuses() {
		// Two separate updates move every row with status 1 to 2 and with status 3 to 4. Neither
		// target value is a source value of the other update, so their order does not change the
		// outcome.
		ContentValues values = new ContentValues();
		values.put("status", 2);
		ContentValues values2 = new ContentValues();
		values2.put("status", 4);
		resolver.update(contentUri, values, "status=1", null);
		resolver.update(contentUri, values2, "status=3", null);
	}

	/**
	 * 更新最新消息
	 * @param prigroup_id
	 * @param receiverIds
	 */
	public void updateReceiverIds(String prigroup_id, String receiverIds) {
		if (prigroup_id == null || receiverIds == null)
			return;
		// Passing 0 as group_id forces the lookup by prigroup_id, and only the newest row of that
		// group is changed, matched by its server id.
		MessageChat message = getLatestMessage(prigroup_id, 0);
		if (message != null) {
			ContentValues values = new ContentValues();
			values.put("receiverIds", receiverIds);
			resolver.update(contentUri, values, "id="
					+ message.id, null);
		}
		// 更新最近聊天列表
		new LatelyChatDao(context).updateReceiverIds(prigroup_id, receiverIds);
	}

	
	/**
	 * 删除本地消息记录
	 * @param _id
	 * @return
	 */
	public boolean deleteById(long _id) {
		// Deletes by the local row key _id, not by the server id.
		return resolver.delete(contentUri, "_id=" + _id, null) > 0;
	}

	/**
	 * 根据消息id更新状态
	 * @param messageId
	 * @param status
	 * @return
	 */
	public boolean updateStatus(long messageId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Matches on the server id column, so every row carrying that id is updated. Returns true
		// when at least one row changed.
		return resolver.update(contentUri, values, "id="
				+ messageId, null) > 0;
	}

	/**
	 * 删除某个分组下的消息
	 * @param group_id
	 * @param prigroup_id
	 * @return
	 */
	public boolean deleteByGroup(long group_id, String prigroup_id) {
		// Success stays true when the delete removes zero rows. It turns false only when neither a
		// positive group_id nor a non-empty prigroup_id is given, or when delete reports a
		// negative count.
		boolean success = true;
		if (group_id > 0) {
			if (resolver.delete(contentUri, "group_id="
					+ group_id, null) < 0)
				success = false;
		} else {
			if (!TextUtils.isEmpty(prigroup_id)) {
				if (resolver.delete(contentUri,
						"prigroup_id=?",
						new String[] { prigroup_id }) < 0)
					success = false;
			} else {
				success = false;
			}
		}

		return success;
	}

	/**
	 * 更新消息
	 * @param message
	 * @return
	 */
	public boolean updateMessage(MessageChat message) {
		// Writes id, status and createTime for the row with the message's _id. Content is written
		// only for a non-zero contentType with non-null content, so a null or type-0 message keeps
		// its stored text.
		ContentValues values = new ContentValues();
		values.put("id", message.id);
		values.put("status", message.status);
		values.put("createTime", message.createTime);
		if (message.contentType != 0 && message.content != null) {
			values.put("content", message.content);
		}
		
		// touchGroupCache runs only when a row actually changed, so the fresh time never moves for
		// an unknown _id.
		if (resolver.update(contentUri, values, "_id="
				+ message._id, null) > 0) {
			// 刷新
			touchGroupCache(message);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据传入_id，查询获取
	 * @param _id
	 * @return
	 */
	public MessageChat getById(long _id) {
		// Stays null when no row has this _id or the query returns no cursor.
		MessageChat message = null;
		Cursor cursor = resolver.query(contentUri, new String[] {
				"_id", "id",
				"createTime", "contentType",
				"content", "length",
				"senderName", "senderId",
				"typeSender", "group_id",
				"status", "type",
				"prigroup_id", "receiverIds",
				"upload_flag", "kidId",
				"shareType", "workId"}, 
				"_id=" + _id
				, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				message = new MessageChat();

				message._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				message.id = cursor.getLong(cursor
						.getColumnIndex("id"));
				message.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				message.contentType = cursor.getInt(cursor
						.getColumnIndex("contentType"));
				message.content = cursor.getString(cursor
						.getColumnIndex("content"));
				message.length = cursor.getInt(cursor
						.getColumnIndex("length"));
				message.senderName = cursor.getString(cursor
						.getColumnIndex("senderName"));
				message.senderId = cursor.getLong(cursor
						.getColumnIndex("senderId"));
				message.kidId = cursor.getLong(cursor
						.getColumnIndex("kidId"));
				message.typeSender = cursor.getInt(cursor
						.getColumnIndex("typeSender"));
				message.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				message.group_id = cursor.getInt(cursor
						.getColumnIndex("group_id"));
				message.type = cursor
						.getInt(cursor.getColumnIndex("type"));
				message.prigroup_id = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
				message.receiverIds = cursor.getString(cursor
						.getColumnIndex("receiverIds"));
				
				message.workId = cursor.getLong(cursor
						.getColumnIndex("workId"));
				message.shareType = cursor.getInt(cursor
						.getColumnIndex("shareType"));

				message.uploadSuccess = cursor.getInt(cursor
						.getColumnIndex("upload_flag")) == 1 ? true
						: false;

			}
			cursor.close();
		}
		return message;
	}

	/**
	 * 根据分组查询获取最新一条本地聊天记录
	 * @param prigroup_id
	 * @param group_id
	 * @return
	 */
	public MessageChat getLatestMessage(String prigroup_id, long group_id) {
		MessageChat message = null;
		String where;
		String[] whereArgs = null;
		// Uses the same key rule as getLatestMessages, returning null for an empty prigroup_id
		// when group_id is not positive.
		if (group_id > 0) {
			where = "group_id=" + group_id;
		} else {
			if (TextUtils.isEmpty(prigroup_id))
				return message;
			where = "prigroup_id=?";
			whereArgs = new String[] { prigroup_id };
		}
		// 针对某个人或分组
		Cursor cursor = resolver
				.query(contentUri,
						new String[] { "_id", "id",
								"createTime",
								"contentType",
								"content", "length",
								"senderName",
								"senderId",
								"typeSender",
								"group_id", "status",
								"type",
								"prigroup_id",
								"receiverIds",
								"upload_flag",
								"kidId",
								"workId","shareType" }, where, whereArgs,
						"createTime DESC");
		if (cursor != null) {
			// Only the first row of the newest-first ordering is read, which is the latest message
			// of the group.
			if (cursor.moveToNext()) {
				message = new MessageChat();

				message._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				message.id = cursor.getLong(cursor
						.getColumnIndex("id"));
				message.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				message.contentType = cursor.getInt(cursor
						.getColumnIndex("contentType"));
				message.content = cursor.getString(cursor
						.getColumnIndex("content"));
				message.length = cursor.getInt(cursor
						.getColumnIndex("length"));
				message.senderName = cursor.getString(cursor
						.getColumnIndex("senderName"));
				message.senderId = cursor.getLong(cursor
						.getColumnIndex("senderId"));
				message.kidId = cursor.getLong(cursor
						.getColumnIndex("kidId"));
				message.typeSender = cursor.getInt(cursor
						.getColumnIndex("typeSender"));
				message.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				message.group_id = cursor.getInt(cursor
						.getColumnIndex("group_id"));
				message.type = cursor
						.getInt(cursor.getColumnIndex("type"));
				message.prigroup_id = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
				message.receiverIds = cursor.getString(cursor
						.getColumnIndex("receiverIds"));

				message.workId = cursor.getLong(cursor
						.getColumnIndex("workId"));
				message.shareType = cursor.getInt(cursor
						.getColumnIndex("shareType"));
				message.uploadSuccess = cursor.getInt(cursor
						.getColumnIndex("upload_flag")) == 1 ? true
						: false;
			}
			cursor.close();
		}
		return message;
	}
	
	/**
	 * 上传后修改状态
	 * @param message
	 * @return
	 */
	public boolean updateUploadState(MessageChat message) {
		ContentValues values = new ContentValues();
		// Status is always written, but upload_flag is only ever set to 1 here and is never reset
		// to 0.
		values.put("status", message.status);
		if (message.uploadSuccess)
			values.put("upload_flag", 1);

		return resolver.update(contentUri, values, "_id="
				+ message._id, null) > 0;
	}

	/**
	 * 判断某个分组下的聊天记录是否存在
	 * @param prigroup_id
	 * @return
	 */
	public boolean existsInGroup(String prigroup_id) {
		boolean exists = false;
		// A null prigroup_id becomes the text "null" through String.valueOf, so only rows stored
		// with that literal are found.
		Cursor cursor = resolver.query(contentUri, new String[] { "id" },
				"prigroup_id=?", new String[] { String.valueOf(prigroup_id) }, null);
		exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
			cursor.close();
		return exists;
	}

	/**
	 * 私聊分组重命名
	 * @param oldPriGroupId
	 * @param newPriGroupId
	 * @return
	 */
	public boolean renamePrivateGroup(String oldPriGroupId, String newPriGroupId) {
		boolean success = false;
		// Renaming is allowed only when the old group has no messages from other users, as decided
		// by isGroupEmptyForUser. A group with no rows at all also qualifies.
		if (!TextUtils.isEmpty(oldPriGroupId)
				&& isGroupEmptyForUser(oldPriGroupId)) {
			ContentValues values = new ContentValues();
			values.put("prigroup_id", newPriGroupId);
			resolver.update(contentUri, values, "prigroup_id=?",
					new String[] { oldPriGroupId });
			// Reported as success once the update is issued, whatever the number of rows it
			// changed.
			success = true;
		}
		return success;
	}

	/**
	 * 并不更新列表的更新时间
	 * 本地保存消息
	 * @param message
	 * @return
	 */
	public int saveMessage(MessageChat message) {
		// Returns -1 for a null message or a failed insert, 0 when the message already has a
		// server id, or the new row's _id.
		int _id = -1;
		if (message != null) {
			// 更新相应的消息分组的更新时间
			new LatelyChatDao(context).touchChat(message.type,
					message.group_id, message.prigroup_id);
			ContentValues values = new ContentValues();
			values.put("id", message.id);
			values.put("createTime", message.createTime);
			values.put("contentType", message.contentType);
			values.put("content", message.content);
			values.put("length", message.length);
			values.put("senderName", message.senderName);
			values.put("senderId", message.senderId);
			values.put("typeSender", message.typeSender);
			values.put("group_id", message.group_id);
			values.put("type", message.type);
			values.put("prigroup_id", message.prigroup_id);
			values.put("receiverIds", message.receiverIds);
			values.put("status", message.status);
			values.put("kidId", message.kidId);
			
			values.put("workId", message.workId);
			values.put("shareType", message.shareType);
			// 已有服务器id的消息不再插入
			if (message.id > 0) {
				// A positive server id marks a message already known to the server, so it is not
				// inserted and 0 is returned.
				_id = 0;
			} else {
				Uri uri = resolver.insert(contentUri, values);
				if (uri != null && uri.toString().length() > 0) {
					// parseId reads the trailing id segment of the returned URI, and the value is
					// narrowed to int.
					_id = (int) ContentUris.parseId(uri);
				}
			}
		}
		return _id;
	}

	/**
	 * 根据id判断消息是否存在
	 * @param id
	 * @return
	 */
	public boolean existsById(long id) {
		boolean exists = false;
		// The check uses the server id, so several local rows sharing id 0 would all count as a
		// match for 0.
		Cursor cursor = resolver.query(contentUri, new String[] { "id" }, "id="
				+ id, null, null);
		exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
			cursor.close();
		return exists;
	}

	/**
	 * 添加消息到本地 本地插入 刷新时间
	 * @param message
	 */
	public int insertMessage(MessageChat message) {
		// Returns -1 for null or a failed insert, 0 when a row with the same server id already
		// exists, otherwise the new _id.
		int _id = -1;
		if (message != null) {
			ContentValues values = new ContentValues();
			values.put("id", message.id);
			values.put("createTime", message.createTime);
			values.put("contentType", message.contentType);
			values.put("content", message.content);
			values.put("length", message.length);
			values.put("senderName", message.senderName);
			values.put("senderId", message.senderId);
			values.put("typeSender", message.typeSender);
			values.put("group_id", message.group_id);
			values.put("type", message.type);
			values.put("prigroup_id", message.prigroup_id);
			values.put("receiverIds", message.receiverIds);
			values.put("kidId", message.kidId);
			
			values.put("workId", message.workId);
			values.put("shareType", message.shareType);
			// 语音消息标为状态3，并启动音频下载
			if (message.contentType == 2
					|| message.contentType == 3) {
				values.put("status", 3);
				// 添加扫描下载音频
				InterfaceService.startServiceForDownloadAudio(context, message);
			} else {
				values.put("status", message.status);
			}
			// 插入消息数据
			if (existsById(message.id)) {
				_id = 0;
			} else {
				Uri uri = resolver.insert(contentUri, values);
				if (uri != null && uri.toString().length() > 0) {
					// The fresh time is touched only after a non-empty URI comes back from the
					// insert.
					_id = (int) ContentUris.parseId(uri);
					//刷新本地消息更新时间
					touchGroupCache(message);
				}
			}
		}
		return _id;
	}

	/**
	 * 方法说明:接收缓存的消息后，插入数据库，刷新对应时间
	 * 返回值:0 消息为空或插入失败，1 消息已存在，2 插入成功
	 * 
	 */
	public int insertReceivedMessage(MessageChat message) {
		// 0 for null or a failed insert, 1 for an existing id, and 2 for inserted.
		int result = 0;
		if (message != null) {
			// The result starts at 2 and is lowered to 1 for a known id or to 0 for an empty
			// insert URI.
			result = 2;
			ContentValues values = new ContentValues();
			values.put("id", message.id);
			values.put("createTime", message.createTime);
			values.put("contentType", message.contentType);
			values.put("content", message.content);
			values.put("length", message.length);
			values.put("senderName", message.senderName);
			values.put("senderId", message.senderId);
			values.put("typeSender", message.typeSender);
			values.put("group_id", message.group_id);
			values.put("type", message.type);
			values.put("prigroup_id", message.prigroup_id);
			values.put("receiverIds", message.receiverIds);
			values.put("kidId", message.kidId);

			values.put("workId", message.workId);
			values.put("shareType", message.shareType);
			// 语音消息标为状态3，并启动音频下载
			if (message.contentType == 2) {
				values.put("status", 3);
				InterfaceService.startServiceForDownloadAudio(context, message);
			} else {
				values.put("status", message.status);
			}
			// 插入消息数据
			if (existsById(message.id)) {
				result = 1;
			} else {
				// The new row's _id is not read back. Callers only learn whether the insert
				// produced a URI.
				Uri uri = resolver.insert(contentUri, values);
				if (uri != null && uri.toString().length() > 0) {
					// 标记刷新
					touchGroupCache(message);
				} else {
					result = 0;
				}
			}
		}
		return result;
	}

}
