/*
 * Serializable chat message record held in public fields, covering sender, receivers, group and
 * content, with integer codes for content, message and conversation kind.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class MessageChat implements Serializable {
	public int _id;
	public long id;
	public int contentType;//消息内容类型
	public int type;//消息类型
	public int chatType;//消息对话类型
	public int length;
	public int shareType;
	public String content;
	public long kidId;
	public long workId = 0;//作业id 
	public long group_id;
	public String prigroup_id;
	public long senderId;
	public int typeSender;
	public String senderName;
	public String senderAvatar;
	public String receiverIds;
	public long createTime;
	/**
	 * New messages start with status 0 and both flags false until callers change them.
	 */
	public int status = 0;
	public boolean uploadSuccess = false;
	public boolean isSelf = false;


	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -7906873974422138679L;

}
