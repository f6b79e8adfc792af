/*
 * Plain holder for a shared item's id, type, status, title and content, with status starting at 0.
 */
package com.telterio.destagon_staff.ui.contacts;

public class ShareData {
	public long id;
	public int type;

	public int status = 0;
	public String title;
	public String content;

}
