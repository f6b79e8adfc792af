/*
 * Serializable media item picked on the device; equality and hashing follow filePath only, so
 * lists and hash sets treat two infos with the same path as one item.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

/**
 * A picked picture or video; two infos with the same file path are the same item.
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String filePath;
	public String title;
	public String mimeType;
	public int duration;
	public long size;

	public VideoInfo() {
	}

	public VideoInfo(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VideoInfo)) {
			return false;
		}
		String other = ((VideoInfo) o).filePath;
		// Two infos with null paths are equal to each other; id, title and every other field are
		// ignored.
		return filePath == null ? other == null : filePath.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: the same path gives the same hash, and a null path hashes to 0.
		return filePath == null ? 0 : filePath.hashCode();
	}
}
