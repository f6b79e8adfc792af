/*
 * Serializable weekly plan or recipe of a group covering startTime to endTime; the days' JSON
 * stays as raw text in content.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

/**
 * A week's plan (type 0) or recipe (type 1); content is the JSON text of the seven days.
 */
public class WeekContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long groupId;
	public int type;
	public long startTime;
	public long endTime;
	public String content;
}
