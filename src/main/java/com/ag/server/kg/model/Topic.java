/*
 * Serializable feed post with author, text, comma-joined picture paths, praises and replies, plus
 * helpers that derive display values from them. getPictureList splits picture into a list, getTime
 * turns createtime into a relative Chinese age label, and isPraise finds one account's praise and
 * caches it in mePraise, which setMePraise can also seed. The other members are plain getters and
 * setters with no checks.
 */
package com.ag.server.kg.model;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Topic implements Serializable {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -4351645142593886642L;
	private User account;
	private String content;
	private long createtime;
	private String id;
	private Praise mePraise;
	private ArrayList<Praise> praises;
	private ArrayList<Reply> replys;
	private int shield;
	private String picture;
	private String url;
	private String title;

	/**
	 * 获取account
	 * 
	 * @return account account
	 */
	public User getAccount() {
		return account;
	}

	/**
	 * 获取content
	 * 
	 * @return content content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 获取createtime
	 * 
	 * @return createtime createtime
	 */
	public long getCreatetime() {
		return createtime;
	}

	/**
	 * 获取id
	 * 
	 * @return id id
	 */
	public String getId() {
		return id;
	}

	public Praise getMePraise() {
		return mePraise;
	}

	/**
	 * 获取picture
	 * 
	 * @return picture picture
	 */
	public String getPicture() {
		return picture;
	}

	/**
	 * Splits on commas and drops empty pieces, so "a,,b" gives [a, b]; picture must be set before
	 * this is called.
	 */
	public List<String> getPictureList() {
		String[] strArr = picture.split(",");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strArr.length; i++) {
			if (!TextUtils.isEmpty(strArr[i])) {
				list.add(strArr[i]);
			}
		}
		return list;
	}

	public int getPraiseSize() {
		// Treats a null praises list as zero.
		return praises != null ? praises.size() : 0;
	}

	/**
	 * 获取praises
	 * 
	 * @return praises praises
	 */
	public ArrayList<Praise> getPraises() {
		return praises;
	}

	/**
	 * 获取replys
	 * 
	 * @return replys replys
	 */
	public ArrayList<Reply> getReplys() {
		return replys;
	}

	/**
	 * 获取shield
	 * 
	 * @return shield shield
	 */
	public int getShield() {
		return shield;
	}

	public String getTime() {
		// Age is now minus createtime in milliseconds; the coarsest nonzero unit wins, so
		// 90,000,000 ms gives day 1 and returns 1天前, while 150,000 ms gives minute 2 and returns
		// 2分钟前.
		long time = System.currentTimeMillis() - createtime;
		long day = time / 24 / 60 / 60 / 1000;
		long hour = time / 60 / 60 / 1000;
		long minute = time / 60 / 1000;
		if (day > 0) {
			return day + "天前";
		}
		if (hour > 0) {
			return hour + "小时前";
		}
		if (minute > 0) {
			return minute + "分钟前";
		}
		// Reached for ages under a minute, and also when createtime lies in the future, since a
		// negative age makes every unit zero or negative.
		if (time < 60 * 1000) {
			return "刚刚";
		}
		return DateFormat.format("yyyy年MM月dd日 HH:mm:ss", createtime).toString();
	}

	/**
	 * Scans praises once for a match on both account id and role type and caches the hit in
	 * mePraise; a miss caches a placeholder with accountid -1. After that the cached value answers
	 * every call, whatever arguments are passed, until setMePraise replaces it.
	 */
	public boolean isPraise(long accountId, int roleType) {
		if (mePraise == null) {
			for (int i = 0; i < praises.size(); i++) {
				Praise praise = praises.get(i);
				if ((praise.getAccountid() == accountId)
						&& (praise.getRoleType() == roleType)) {
					mePraise = praise;
					return true;
				}
			}
			// placeholder marking that the lookup found no praise
			mePraise = new Praise(null, -1, -1);
		}
		// Returns false only for a cached praise with negative accountid, such as the -1
		// placeholder.
		return mePraise.getAccountid() >= 0;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 设置account
	 * 
	 * @param account
	 *            account
	 */
	public void setAccount(User account) {
		this.account = account;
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
	 * 设置createtime
	 * 
	 * @param createtime
	 *            createtime
	 */
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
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

	public void setMePraise(Praise praise) {
		this.mePraise = praise;
	}

	/**
	 * 设置picture
	 * 
	 * @param picture
	 *            picture
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * 设置praises
	 * 
	 * @param praises
	 *            praises
	 */
	public void setPraises(ArrayList<Praise> praises) {
		this.praises = praises;
	}

	/**
	 * 设置replys
	 * 
	 * @param replys
	 *            replys
	 */
	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	/**
	 * 设置shield
	 * 
	 * @param shield
	 *            shield
	 */
	public void setShield(int shield) {
		this.shield = shield;
	}

}
