/*
 * Keeps the recent-conversation list at "/lately_chat". Type 1 rows are keyed by group_id; types 0
 * and 2 are keyed by prigroup_id. getLatelyChats reads rows with the newest updateTime first and
 * fills each one with the latest message from MessageChatDao, plus a display name and avatar taken
 * from UserTable, LoginCache and string resources. touchChat and saveChat each check whether the
 * row exists, then update it or insert it. saveChat can also take over an existing private row
 * whose receiverIds match exactly. deleteChat removes the conversation's messages as well.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ag.cache.ClientConfig;
import com.ag.cache.LoginCache;
import com.ag.common.media.JsonUtils;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;
import com.telterio.resource.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近通话记录表操作
 *
 */
public class LatelyChatDao {
	private ContentResolver resolver;
	private Context context;
	public static Uri contentUri ;
	public LatelyChatDao(Context context) {
		contentUri = Uri.parse("content://" + ClientConfig.getProviderAuthorities(context) + "/lately_chat");
		this.context = context;
		resolver = context.getContentResolver();
	}

	public List<LatelyChat> getLatelyChats() {
		List<LatelyChat> result = new ArrayList<LatelyChat>();

		// Sorted by updateTime descending, so the most recently touched conversation comes first.
		Cursor cursor = resolver.query(contentUri, new String[]{
						"_id",
						"group_id",
						"type",
						"prigroup_id",
						"groupName",
						"receiverIds",
						"updateTime"},
				null,null, "updateTime" + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LatelyChat chat = new LatelyChat();
				chat.updateTime = cursor.getLong(cursor
						.getColumnIndex("updateTime"));
				chat.group_id = cursor.getLong(cursor
						.getColumnIndex("group_id"));
				chat.type = cursor.getInt(cursor
						.getColumnIndex("type"));
				chat.prigroup_id = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
				chat.groupName = cursor.getString(cursor
						.getColumnIndex("groupName"));

				// One message query per row. When a message exists, its group_id, type and
				// receiverIds replace the stored ones, so the branches below use the message's
				// type.
				MessageChat msg = new MessageChatDao(context)
						.getLatestMessage(chat.prigroup_id, chat.group_id);
				if (msg != null) {
					chat.lastMessageType = msg.contentType;
					chat.lastMessage = msg.content;
					chat.senderName = msg.senderName;
					chat.typeSender = msg.typeSender;
					chat.group_id = msg.group_id;
					chat.type = msg.type;
					chat.receiverIds = msg.receiverIds;
				}
				// The stored receiverIds are used only when the latest message supplied none.
				if(TextUtils.isEmpty(chat.receiverIds)){
					chat.receiverIds = cursor.getString(cursor.getColumnIndex("receiverIds"));
				}

				// receiverIds is read as JSON pairs of [userId, roleType]. Example:
				// "[[5,1],[7,2],[9,1]]" with the current user (5,1) has size 3. Self is skipped,
				// users 7 and 9 give the name "A、B、", and the current user's name is added to make
				// "A、B、Me". The avatar ends up as the last member that was found.
				if (chat.type == 0 && !TextUtils.isEmpty(chat.receiverIds)) {
					List<long[]> list = JsonUtils.fromJson(chat.receiverIds, new TypeToken<List<long[]>>() {
					});
					User user = LoginCache.getCurrentUser(context);
					// 收件人或当前用户为空时保留该会话，不拼接名称
					if (list == null || user == null) {
						result.add(chat);
						continue;
					}
					// With more than two members, the name is built only when no groupName is
					// stored and at least one member was found.
					if (list.size() > 2) {
						String memberName = "";
						for (long[] member : list) {
							if (member[0] == user.id && member[1] == user.roleType) {
								continue;
							} else {
								User memberUser = new UserTable(context).getUser(
										member[0], (int) member[1]);
								if (memberUser != null) {
									memberName += memberUser.name + "、";
									chat.avatar = memberUser.avatar;
								}
							}
						}

						if (TextUtils.isEmpty(chat.groupName)
								&& !TextUtils.isEmpty(memberName)) {
							memberName += user.name;
							chat.groupName = memberName;
						}
					} else {
						// With two members, the first entry that is not the current user supplies
						// the avatar and, if the name is empty, the name. The loop stops after
						// that entry even when the lookup finds nothing.
						if (list.size() == 2) {
							for (long[] member : list) {
								if (member[0] == user.id
										&& member[1] == user.roleType) {
									continue;
								} else {
									User memberUser = new UserTable(context)
											.getUser(member[0],
													(int) member[1]);
									if (memberUser != null) {
										chat.avatar = memberUser.avatar;
										if (TextUtils.isEmpty(chat.groupName)) {
											chat.groupName = memberUser.name;
										}
									}
									break;
								}
							}
						} else if (list.size() == 1) {
							if (TextUtils.isEmpty(chat.groupName)) {
								chat.groupName = user.name;
							}
							chat.avatar = LoginCache.getCurrentUser(context).avatar;
						}
					}
				} else if (chat.type == 1 && chat.group_id > 0
						&& TextUtils.isEmpty(chat.groupName)
						&& LoginCache.getCurrentUser(context)!=null) {
					// A group chat with no stored name takes the name of the matching cached
					// group. Activity and class groups get a resource suffix.
					List<Group> groups = LoginCache
							.getGroupList(context);
					if (groups != null) {
						for (Group g : groups) {
							if (g.id == chat.group_id) {
								// 2 为活动群组，0、1 为班级群组
								if (g.type == Group.GroupType.ACTIVITY) {
									chat.groupName = g.name + context.getResources().getString(Strings.me_activity_group);
								} else if (g.type == Group.GroupType.TEMP_CLASS
										|| g.type == Group.GroupType.NUMBER_CLASS) {
									chat.groupName = g.name + context.getResources().getString(Strings.me_class_group);
								} else {
									chat.groupName = g.name;
								}
								break;
							}
						}
					}
				}

				if (chat != null) {
					result.add(chat);
				}
			}
			// Closed only after the loop, since every step above reads from the current row.
			cursor.close();
			return result;
		}
		return result;
	}

	/**
	 * Changes every row with this prigroup_id. A null argument does nothing.
	 */
	public void updateReceiverIds(String prigroup_id, String receiverIds) {
		if (prigroup_id != null && receiverIds != null) {
			ContentValues cv = new ContentValues();
			cv.put("receiverIds", receiverIds);
			resolver.update(contentUri, cv,
					"prigroup_id" + "=?", new String[] { prigroup_id });
		}
	}

	/**
	 * 更新时间
	 *
	 * @param type
	 * @return
	 */
	public boolean touchChat(int type, long group_id, String prigroup_id) {
		// Type 1 needs a group_id of at least 1; any other type needs a prigroup_id. A type
		// outside 0–2 passes this check but ends in the default branch and returns false.
		if ((type == 1 && group_id < 1)
				|| (type != 1 && TextUtils.isEmpty(prigroup_id))) {
			return false;
		}
		boolean result = true;
		ContentValues cv = new ContentValues();
		boolean needsInsert = false;
		// Only the time is written on update. The key columns are added below, for inserts only.
		cv.put("updateTime", System.currentTimeMillis());
		switch (type) {
			case 1:
				if (group_id < 1) {
					result = false;
				} else {
					if (existsGroup(group_id)) {
						int update = resolver.update(contentUri, cv, "group_id"
								+ "=" + group_id, null);
						// Zero rows updated counts as failure, even though the existence check
						// just found the row.
						if (!(update > 0)) {
							result = false;
						}
					} else {
						needsInsert = true;
					}
				}
				break;
			// 私聊
			case 0:
			case 2:
				if (TextUtils.isEmpty(prigroup_id)) {
					result = false;
				} else {
					if (existsPriGroup(prigroup_id)) {
						int update = resolver.update(contentUri, cv, "prigroup_id"
								+ "=?", new String[] { prigroup_id });
						if (!(update > 0)) {
							result = false;
						}
					} else {
						needsInsert = true;
					}
				}
				break;
			default:
				result = false;
		}

		// An insert stores group_id, prigroup_id and type whatever the type is. A failed insert
		// returns false.
		if (needsInsert) {
			cv.put("group_id", group_id);
			cv.put("prigroup_id", prigroup_id);
			cv.put("type", type);
			Uri insert = resolver.insert(contentUri, cv);
			if(insert == null || insert.toString().length() <= 0){
				return false;
			}
		}
		return result;
	}

	/**
	 * Numeric id put directly into the selection; the count only decides whether the row exists.
	 */
	public boolean existsGroup(long groupId) {
		Cursor cursor = resolver.query(contentUri,
				new String[] { "_id" },
				"group_id" + "=" + groupId, null, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 如果成功返回true，否则返回false
	 *
	 * @param group_id
	 * @param prigroup_id
	 * @return
	 */
	public boolean deleteChat(long group_id, String prigroup_id) {
		// A positive group_id takes priority; prigroup_id is used only when group_id is 0 or less.
		boolean result = false;
		if (group_id > 0) {
			int delete = resolver.delete(contentUri, "group_id"
					+ "=" + group_id, null);
			if (delete > 0) {
				result = true;
			}
		} else if (!TextUtils.isEmpty(prigroup_id)) {
			int delete = resolver.delete(contentUri,
					"prigroup_id" + "=?", new String[] { prigroup_id });
			if (delete > 0) {
				result = true;
			}
		}

		// Messages are deleted only when a conversation row was actually removed. Both ids are
		// passed, so MessageChatDao gets the same key the row was found by.
		if (result) {
			new MessageChatDao(context).deleteByGroup(group_id,
					prigroup_id);
		}

		return result;
	}

	/**
	 * 如果成功返回true，否则返回false
	 *
	 * @param chat
	 * @return
	 */
	public boolean saveChat(LatelyChat chat) {
		// The validation is the same as in touchChat, plus a null-chat guard.
		if (chat == null) {
			return false;
		}
		if ((chat.type == 1 && chat.group_id < 1)
				|| (chat.type != 1 && TextUtils.isEmpty(chat.prigroup_id))) {
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put("updateTime", System.currentTimeMillis());
		cv.put("group_id", chat.group_id);
		cv.put("type", chat.type);
		cv.put("prigroup_id", chat.prigroup_id);
		// When groupName is empty, a type 1 chat takes its name from GroupDao, and the caller's
		// chat object is changed as a result. If the name stays empty, the key is left out, so an
		// update keeps the stored name.
		if(!TextUtils.isEmpty(chat.groupName)){
			cv.put("groupName", chat.groupName);
		}else{
			if(chat.type == 1 && chat.group_id > 0){
				Group group = new GroupDao(context).getGroup(chat.group_id);
				if (group != null) {
					// 2 为活动群组，0、1 为班级群组
					if (group.type == Group.GroupType.ACTIVITY) {
						chat.groupName = group.name + context.getResources().getString(Strings.me_activity_group);
					} else if (group.type == Group.GroupType.TEMP_CLASS
							|| group.type == Group.GroupType.NUMBER_CLASS) {
						chat.groupName = group.name + context.getResources().getString(Strings.me_class_group);
					} else {
						chat.groupName = group.name;
					}
				}
				if(!TextUtils.isEmpty(chat.groupName)){
					cv.put("groupName", chat.groupName);
				}
			}
		}
		// Always written, even when it is null, so an update can clear the stored receivers.
		cv.put("receiverIds", chat.receiverIds);
		boolean result = true;
		boolean needsInsert = false;
		switch (chat.type) {
			case 1:
				if (chat.group_id < 1) {
					result = false;
				} else {
					if (existsGroup(chat.group_id)) {
						int update = resolver.update(contentUri, cv, "group_id"
								+ "=" + chat.group_id, null);
						if (!(update > 0)) {
							result = false;
						}
					} else {
						needsInsert = true;
					}
				}
				break;
			case 0:
			case 2:
				if (TextUtils.isEmpty(chat.prigroup_id)) {
					result = false;
				} else {
					if (existsPriGroup(chat.prigroup_id)) {
						int update = resolver.update(contentUri, cv, "prigroup_id"
								+ "=?", new String[] { chat.prigroup_id });
						if (!(update > 0)) {
							result = false;
						}
					} else {
						// With no row for the new prigroup_id, a row with identical receiverIds is
						// looked for. Example: a row "a" with "[[1,1],[2,1]]", saved as "b" with
						// the same receivers, has its messages renamed from a to b. The row is
						// then updated with values that include prigroup_id "b", and no insert
						// happens. If the rename fails or no such row exists, the code goes on to
						// insert.
						String oldGroupId = getPriGroupIdByReceivers(chat.receiverIds);
						if(!TextUtils.isEmpty(oldGroupId)){
							boolean updateMessageResult = new MessageChatDao(context).renamePrivateGroup(oldGroupId, chat.prigroup_id);
							if(updateMessageResult){
								int update = resolver.update(contentUri, cv, "prigroup_id"
										+ "=?", new String[] { oldGroupId });
								if (!(update > 0)) {
									result = false;
								}
								break;
							}
						}
						needsInsert = true;
					}
				}
				break;
			default:
				result = false;
		}

		if (needsInsert) {
			Uri insert = resolver.insert(contentUri, cv);
			if(insert == null || insert.toString().length() <= 0){
				return false;
			}
		}

		return result;
	}

	public boolean existsPriGroup(String priGroupId) {
		Cursor cursor = resolver.query(contentUri,
				new String[] { "_id" },
				"prigroup_id" + "=?", new String[] { String.valueOf(priGroupId) },
				null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * When several rows share the id, the highest _id wins. Returns null when there is no row.
	 */
	public String getReceiverIds(String prigroup_id) {
		String receivers = null;
		Cursor cursor = resolver.query(contentUri,
				new String[] { "receiverIds" },
				"prigroup_id" + "=?", new String[] { String.valueOf(prigroup_id) },
				"_id" + " DESC");
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				receivers = cursor.getString(cursor
						.getColumnIndex("receiverIds"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return receivers;
	}

	/**
	 * Renames every row with this prigroup_id. A null argument does nothing.
	 */
	public void updateGroupName(String prigroup_id, String name) {
		if (prigroup_id != null && name != null) {
			ContentValues cv = new ContentValues();
			cv.put("groupName", name);
			resolver.update(contentUri, cv,
					"prigroup_id" + "=?", new String[] { prigroup_id });
		}
	}

	/**
	 * The receivers string must match exactly. With no sort order, the first row the provider
	 * returns decides the result; null means no match.
	 */
	public String getPriGroupIdByReceivers(String receivers) {
		String priGroupId = null;
		Cursor cursor = resolver.query(contentUri,
				new String[] { "prigroup_id" },
				"receiverIds" + "=?", new String[] { String.valueOf(receivers) },
				null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				priGroupId = cursor.getString(cursor
						.getColumnIndex("prigroup_id"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return priGroupId;
	}

	/**
	 * Returns null when there is no row or the stored name is null.
	 */
	public String getGroupName(String prigroup_id){
		String groupName = null;
        Cursor cursor = resolver.query(contentUri,
                new String[] { "groupName" },
                "prigroup_id" + "=?", new String[] { String.valueOf(prigroup_id) },
                null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
				groupName = cursor.getString(cursor
                        .getColumnIndex("groupName"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
		return groupName;
	}
}
