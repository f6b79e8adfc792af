/*
 * Serializable banner entry with a link and a title, readable through getters as well as public
 * fields.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public String title;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
