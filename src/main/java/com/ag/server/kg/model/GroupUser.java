/*
 * Pairs a kid list with a user list, without implementing Serializable.
 */
package com.ag.server.kg.model;

import java.util.List;

public class GroupUser {
	public List<Kid> kidList;
	public List<User> userList;
}
