/*
 * Serializable record of one kid's service, spanning starttime to endtime, with vacationType,
 * status, and the kid's name, avator and gender for display.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

/**
 * One service of a kid: 1 care, 2 leave, 3 school bus, 4 delayed pick-up.
 */
public class ServiceDes implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public int type;
	public int vacationType;
	public String content;
	public long starttime;
	public long endtime;
	public int status;
	public String kid_name;
	public String avator;
	public int gender;
}
