/*
 * Holds a single User reference and nothing else; not Serializable.
 */
package com.ag.server.kg.model;

/**
 * A list row that wraps a user.
 */
public class MyUser {
	public User user;
}
