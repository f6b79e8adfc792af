package com.ag.server.kg.model;

import java.io.Serializable;

public class Reply implements Serializable {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -8239102557317805676L;
	private String content;
	private long accountid;
	private String id;
	private int roleType;
	private String nickName;

	/**
	 * 获取accountid
	 * 
	 * @return accountid accountid
	 */
	public long getAccountid() {
		return accountid;
	}

	/**
	 * 获取content
	 * 
	 * @return content content
	 */
	public String getContent() {
		// Prefixes a colon and two spaces: stored "hi" comes back as ":  hi", and null comes back
		// as ":  null". Passing the result back to setContent adds the prefix again.
		return ":  "+content;
	}

	/**
	 * 获取id
	 * 
	 * @return id id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取nickname
	 * 
	 * @return nickname nickname
	 */
	public String getNickname() {
		// The accessor pair is named Nickname while the field is nickName, so bean tools see the
		// property as nickname.
		return nickName;
	}

	/**
	 * 获取roleType
	 * 
	 * @return roleType roleType
	 */
	public int getRoleType() {
		return roleType;
	}

	/**
	 * 设置accountid
	 * 
	 * @param accountid
	 *            accountid
	 */
	public void setAccountid(long accountid) {
		this.accountid = accountid;
	}

	/**
	 * 设置content
	 * 
	 * @param content
	 *            content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 设置id
	 * 
	 * @param id
	 *            id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 设置nickname
	 * 
	 * @param nickName
	 *            nickname
	 */
	public void setNickname(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 设置roleType
	 * 
	 * @param roleType
	 *            roleType
	 */
	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

}
