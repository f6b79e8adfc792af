/*
 * Holds one week's timetable as a serializable bean: a week number plus a list of CourseContent
 * entries, each naming a course with its start and end time strings. All state is set and read
 * through plain getters and setters with no checks or defaults, so courses stays null until
 * setCourses is called.
 */
package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Course implements Serializable {
	private ArrayList<CourseContent> courses;
	private int week;

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 6901885918044355824L;

	/**
	 * 
	 * 获取course
	 * 
	 * @return course
	 */
	public ArrayList<CourseContent> getCourses() {
		// Returns the stored list itself, so changes a caller makes to it show up in this Course.
		return courses;
	}

	/**
	 * 
	 * 获取week
	 * 
	 * @return week
	 */
	public int getWeek() {
		return week;
	}

	
	/**
	 * 
	 * 设置course
	 * 
	 * @param courses
	 */
	public void setCourses(ArrayList<CourseContent> courses) {
		this.courses = courses;
	}

	/**
	 * 
	 * 设置week
	 * 
	 * @param week
	 */
	public void setWeek(int week) {
		this.week = week;
	}

	/**
	 * Times are kept as raw strings and are never parsed or compared here.
	 */
	public static class CourseContent implements Serializable {
		private String courseName;
		private String enTime;
		private String startTime;

		public String getCourseName() {
			return courseName;
		}

		public String getEnTime() {
			return enTime;
		}

		/**
		 * 
		 * 获取startTime
		 * 
		 * @return startTime
		 */
		public String getStartTime() {
			return startTime;
		}

		/**
		 * 
		 * 设置courseName
		 * 
		 * @param courseName
		 */
		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

		/**
		 * 
		 * 设置enTime
		 * 
		 * @param enTime
		 */
		public void setEnTime(String enTime) {
			this.enTime = enTime;
		}

		/**
		 * 
		 * 设置startTime
		 * 
		 * @param startTime
		 */
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

	}

}
