/*
 * Serializable record of a class group and its school, kept as public fields that callers read and
 * write directly, plus two nested holders of integer code constants.
 */
package com.ag.server.kg.model;

import java.io.Serializable;

public class Group implements Serializable {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 5205550896719733012L;

	public long id;
	public String name;
	public long mainTeacherId;
	public long createrId;
	public int createrType;
	public long createTime;
	public int status;
	public int type; //班级类型  临时班级   真正的班级
	public String des;
	public int schoolId;
	public String schoolName;
	public int schoolType;
	public int[] schoolModules;
	/**
	 * Both dates are plain longs; no unit or ordering between them is enforced here.
	 */
	public long startDate;		//开学日期  截止日期
	public long endDate;

	/**
	 * Codes 0 to 2 for group kinds: temporary class, formal class and activity.
	 */
	public static class GroupType {
		//班级类型
		public static final int TEMP_CLASS	= 0;		//临时班级
		public static final int NUMBER_CLASS = 1;	//正式班级
		public static final int ACTIVITY	= 2;		//活动
	}

	/**
	 * 幼儿园模块
	 */
	public static class SchoolModule {
		public static int S_VACATION	= 0;		//接幼儿休假
		public static int S_DELAY		= 1;		//接幼儿晚走
		public static int S_CARE		= 2;		//接幼儿春秋托管
		public static int S_BUS			= 3;		//校车服务
		public static int WEEK_COURSE	= 4;		//每周课程表
		public static int WEEK_COOK		= 5;		//每周食谱
		public static int ATTENDANCE	= 6;		//幼儿考勤	
		public static int ENROLL		= 7;		//网络报名
	}
}
