/*
 * Serializable user account record in public fields, plus a static lookup that picks a group from
 * a list by id and an equals that identifies users by id together with roleType.
 */
package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class User implements Serializable {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 7721910252824126276L;
	public long selectGroupId;
	public long id;
	public String name;
	public String nickName;
	public String password;
	public String verificationCode;
	public String phoneNumber;
	public String country;
	public String nation;
	public int gender		= 0;
	public long birthDate;
	public String avatar;
	public int relation;		//监护人关系
	public int marital;
	public int role;
	public List<Integer> departmentList;
	public String easemobP;
	public String easemobA;
	public int roleType;
	public String des;
	public List<Group> groupList;
	public int type;
	public List<Integer> roleList;
	public String jobTitle;
	public String bloodType;
	public int status		= 1;
	public boolean isCapacity	= false;
	public boolean hasSelected = false;
	public boolean hasChecked = false;
	public String workphone;
	public String politicsStatus;
	public String company;
	public String education;
	public String university;
	public String familyRegister;
	public String familyAddress;
	public String workAddress;

	/**
	 * Scans in order and returns the first group whose id equals selectGroupId; throws
	 * RuntimeException both when the list is null and when nothing matches, so it never returns
	 * null.
	 */
	public static Group getSelectGroup(List<Group> list,long selectGroupId){
		if (list == null) {
			throw new RuntimeException("select group null");
		}
		Iterator<Group> iterator = list.iterator();
		while(iterator.hasNext()){
			Group g = iterator.next();
			if(g.id == selectGroupId){
				return g;
			}
		}
		throw new RuntimeException("select group null");
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof User) {
			User user = (User) o;
			// The same id under a different roleType is a different user: id 5 with roleType 0
			// does not equal id 5 with roleType 1.
			if (this.id == user.id && this.roleType == user.roleType) {
				return true;
			}
		}
		return false;
	}

}
