package com.ag.server.kg.model;

import java.io.Serializable;

/**
 * Serializable notification for a receiver within a school, with content, an image resource,
 * sender, creation time, type, notificationType and an enroll_id link.
 */
public class NotificationMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String content;
	public String imageResource;
	public String senderName;
	public String title;
	public long createTime;
	public long createrId;
	public int type;
	public long receiverId;
	public int schoolId;
	public long enroll_id;
	public int notificationType;
}
