package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.List;

public class Kid implements Serializable , Cloneable{

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -288374918223167721L;
	public long id;
	public long mainParentId;
	public String name;
	public String nickName;
	public String phoneNumber;
	public String avatar;
	public String bloodType;
	public String allergyHistory;
	public String country;
	public String nation;
	public int gender		= 0;
	public long birthDate;
	public String idCard;
	public int mark;
	public String address;
	public String contactPhone;
	public String des;
	public List<ServiceDes> serviceDesList;
	public long createTime;
	public List<Group> groups;
	public long enrollTime;
	public int relation;
	public boolean hasSelected = false;
	public boolean hasChecked = false;
	public int lastMark = -1;
	public long lastSendTime = 0;

	/**
	 * Shallow copy: serviceDesList, groups and the other references are shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A Kid equals another Kid with the same id, or a User of roleType 0 whose id is mainParentId.
	 * hashCode follows the id, and User.equals never returns true for a Kid.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Kid) {
			Kid obj = (Kid) o;
			if (obj.id == this.id) {
				return true;
			}
			return false;
		} else if (o instanceof User) {
			User u = (User) o;
			// a user of role type 0 matches the kid's main parent
			if (u.roleType == 0
					&& u.id == this.mainParentId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
