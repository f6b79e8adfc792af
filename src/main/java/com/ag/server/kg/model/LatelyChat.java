/*
 * Serializable summary of one conversation: the group or private ids, the receivers, the last
 * message with its type and sender, the sender's avatar and the update time.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

/**
 * One row of the recent-chat list.
 */
public class LatelyChat implements Serializable {
	private static final long serialVersionUID = 1L;

	public long group_id;
	public int type;
	public String prigroup_id;
	public String groupName;
	public String receiverIds;
	public long updateTime;
	public int lastMessageType;
	public String lastMessage;
	public String senderName;
	public int typeSender;
	public String avatar;
}
