package com.ag.server.kg.model;

import java.io.Serializable;

public class Praise implements Serializable {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 7827334720461996972L;
	private long accountid;
	private long createtime;
	private String id;
	/**
	 * Not set by the constructor, so it stays 0 until setRoleType is called; Topic.isPraise
	 * matches on both accountid and roleType.
	 */
	private int roleType;
	
	
	/**
	 * Topic.isPraise builds a placeholder with id null and accountid -1 to mean no match was
	 * found.
	 */
	public Praise(String id,long accountid,long createtime){
		this.id = id;
		this.accountid = accountid;
		this.createtime = createtime;
	}

	/**
	 * 获取accountid
	 * @return accountid accountid
	 */
	public long getAccountid() {
		return accountid;
	}
	
	/**
	 * 获取createtime
	 * @return createtime createtime
	 */
	public long getCreatetime() {
		return createtime;
	}
	
	/**
	 * 获取id
	 * @return id id
	 */
	public String getId() {
		return id;
	}
	
	public int getRoleType() {
		return roleType;
	}


	/**
	 * 设置accountid
	 * @param accountid accountid
	 */
	public void setAccountid(long accountid) {
		this.accountid = accountid;
	}

	/**
	 * 设置createtime
	 * @param createtime createtime
	 */
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	/**
	 * 设置id
	 * @param id id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 设置roleType
	 * @param roleType roleType
	 */
	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

}
