/*
 * Serializable value object for one emoji entry, holding its name, an integer type and strings for
 * image, directory and preview. EmojiGroupAdapter keeps lists of these per asset folder and passes
 * them to page fragments.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class Emoji implements Serializable {
	private static final long serialVersionUID = -2582298862671058456L;
	private String name;
	private int type;
	private String img;
	private String dir;
	private String preview;
	public String getDir() {
		return dir;
	}
	public String getImg() {
		return img;
	}
	public String getName() {
		return name;
	}
	public String getPreview() {
		return preview;
	}
	public int getType() {
		return type;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public void setType(int type) {
		this.type = type;
	}
	

}
