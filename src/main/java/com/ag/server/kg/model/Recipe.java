package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Five meal lists and a week number. Each list is null until its setter runs, and getters return
 * the stored list itself rather than a copy, so a caller's edits change this Recipe.
 */
public class Recipe implements Serializable {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 4433093888395812668L;
	private ArrayList<String> breakfast;
	private ArrayList<String> breakfastSnacks;
	private ArrayList<String> dinner;
	private ArrayList<String> lunch;
	private ArrayList<String> lunchSnacks;
	private int week;

	/**
	 * 
	 * 获取breakfast
	 * 
	 * @return breakfast
	 */
	public ArrayList<String> getBreakfast() {
		return breakfast;
	}

	/**
	 * 
	 * 获取breakfastSnacks
	 * 
	 * @return breakfastSnacks
	 */
	public ArrayList<String> getBreakfastSnacks() {
		return breakfastSnacks;
	}

	/**
	 * 
	 * 获取dinner
	 * 
	 * @return dinner
	 */
	public ArrayList<String> getDinner() {
		return dinner;
	}

	/**
	 * 
	 * 获取lunch
	 * 
	 * @return lunch
	 */
	public ArrayList<String> getLunch() {
		return lunch;
	}

	/**
	 * 
	 * 获取lunchSnacks
	 * 
	 * @return lunchSnacks
	 */
	public ArrayList<String> getLunchSnacks() {
		return lunchSnacks;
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
	 * 设置breakfast
	 * 
	 * @param breakfast
	 */
	public void setBreakfast(ArrayList<String> breakfast) {
		// Keeps the caller's list reference, so later changes to that list show up here; the other
		// setters behave the same way.
		this.breakfast = breakfast;
	}

	/**
	 * 
	 * 设置breakfastSnacks
	 * 
	 * @param breakfastSnacks
	 */
	public void setBreakfastSnacks(ArrayList<String> breakfastSnacks) {
		this.breakfastSnacks = breakfastSnacks;
	}

	/**
	 * 
	 * 设置dinner
	 * 
	 * @param dinner
	 */
	public void setDinner(ArrayList<String> dinner) {
		this.dinner = dinner;
	}

	/**
	 * 
	 * 设置lunch
	 * 
	 * @param lunch
	 */
	public void setLunch(ArrayList<String> lunch) {
		this.lunch = lunch;
	}

	/**
	 * 
	 * 设置lunchSnacks
	 * 
	 * @param lunchSnacks
	 */
	public void setLunchSnacks(ArrayList<String> lunchSnacks) {
		this.lunchSnacks = lunchSnacks;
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

}
