/*
 * Serializable record of one attendance mark for a user in a group, with createrId and recordTime.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class Attendance implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public int mark;
	public long userId;
	public long createrId;
	public int userType;
	public long recordTime;
	public long groups_id;
	public String groupsName;
	public String userName;
}
