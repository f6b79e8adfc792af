/*
 * Serializable enrollment notice of a school and group, with its title, link, content, creator's
 * name and status.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class EnrollInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long groupId;
	public int status;
	public int schoolId;
	public long createTime;
	public String title;
	public String url;
	public String content;
	public String creatorName;
	public Group group;
}
