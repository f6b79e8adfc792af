/*
 * Serializable friend relation: the friend's id, kind, status and user record.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class Friends implements Serializable {
	private static final long serialVersionUID = 1L;

	public long friendId;
	public int typeFriend;
	public int status;
	public User friend;
}
