/*
 * Serializable roster for one group id, listing its kids and its staff users separately.
 */
package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.List;

public class GroupMember implements Serializable {


	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 6549483107512556267L;

	public long groupId;
	
	public List<Kid> kidList;

	public List<User> staffList;
	
}
