/*
 * Serializable home-contact entry whose resource InterfaceService downloads, after which it
 * records the download status on the row.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class HomeContact implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String content;
	public long createrId;
	public long createTime;
	public String resource;
	public int length;
	public int status;
}
