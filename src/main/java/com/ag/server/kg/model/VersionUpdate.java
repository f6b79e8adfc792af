/*
 * Serializable update notice from the server: where to download, what changed, and whether the
 * update is required.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class VersionUpdate implements Serializable {
	private static final long serialVersionUID = 1L;

	public String downloadUrl;
	public String releaseNotes;
	/** 1: the update is required. */
	public int action;
}
