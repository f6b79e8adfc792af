/*
 * Serializable offline work item: InterfaceService replays its requestParam JSON according to
 * type, then deletes the item on success or marks it STATUS_FAIL.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

/**
 * An offline work item kept in the work table until the server has it.
 */
public class Work implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Status values kept on the work's row.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ING = 1;
	public static final int STATUS_FAIL = 2;

	/**
	 * InterfaceService.resend replays types 1 and 2; a work of type 3 sends nothing there.
	 */
	public static final int TYPE_ATTENDANCE = 1;
	public static final int TYPE_HOMECONTACTS = 2;
	public static final int TYPE_SHARE_LOCAL = 3;

	public long id;
	public int type;
	public int status;
	public String requestParam;
	public long createTime;
	public String desc;
	public String msgIds;
	public long groupId;
}
