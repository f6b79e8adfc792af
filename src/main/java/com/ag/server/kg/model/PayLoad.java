/*
 * Small serializable message pointer: a message id, a group id and a type code from the TYPE_
 * constants, with toString printing all three fields.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class PayLoad implements Serializable {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -1034541741505649102L;
	public long messageId;
	public int type;
	public long groupId;
	/**
	 * Type codes run from 1 to 5.
	 */
	public static final int TYPE_NORMAL = 1;		//普通聊天
	public static final int TYPE_NOTIFICATION = 2;	//通知
	public static final int TYPE_HOMECONTACT = 3;	//家校联系簿
	public static final int TYPE_SYSTEM_NOTIFY = 4; //系统消息
	public static final int TYPE_ATTENDANCE	= 5;//考勤
	
	@Override
	public String toString() {
		return "PayLoad [messageId=" + messageId + ", type=" + type
				+ ", groupId=" + groupId + "]";
	}
}
