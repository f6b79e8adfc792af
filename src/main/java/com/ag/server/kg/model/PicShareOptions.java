/*
 * Mutable options holder: an integer flag, a URL and a school name.
 */
package com.ag.server.kg.model;

public class PicShareOptions{
	public int flag = 0;
	public String url = "";
	public String schoolName = "";
}
