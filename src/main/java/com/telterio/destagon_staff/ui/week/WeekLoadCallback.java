/*
 * Fills WeekPlanFragment's per-day text from a loaded week. On success the fragment parses the
 * content into courses or recipes, depending on its mode, and the first item of each day goes into
 * dayContents. Reply code 2024 starts an empty week instead. In both cases day one is selected,
 * its text placed in the input, its view highlighted and the scroller returned to the start; other
 * codes leave the fragment unchanged.
 */
package com.telterio.destagon_staff.ui.week;

import com.ag.common.media.DialogHelper;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Course;
import com.ag.server.kg.model.Recipe;
import com.ag.server.kg.model.WeekContent;

import java.util.ArrayList;

class WeekLoadCallback implements ZBaseService.ICallBack<WeekContent> {
	final WeekPlanFragment fragment;
	
    WeekLoadCallback(WeekPlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onRequestDone(ZResult<WeekContent> result) {
        DialogHelper.dismissLoading();
        switch (result.resultCode) {
            case 0:
            	// A fresh array of seven slots, one per day starting with day one. Days with
            	// nothing to show keep a null slot.
            	fragment.dayContents = new String[7];
                WeekContent weekContent = result.t;
                try {
                    // mode 1: courses, mode 2: recipes
                    if (fragment.mode == 1) {
                        ArrayList<Course> courses = fragment.parseCourses(weekContent.content);
                        for (int i = 0; i < courses.size(); i++) {
                            Course course = courses.get(i);
                            // Day i takes only the first course name. Days without courses stay
                            // null.
                            if (course.getCourses() != null && course.getCourses().size() > 0) {
                            	fragment.dayContents[i] = course.getCourses().get(0).getCourseName();
                            }
                        }
                    } else if (fragment.mode == 2) {
                        ArrayList<Recipe> recipes = fragment.parseRecipes(weekContent.content);
                        for (int i = 0; i < recipes.size(); i++) {
                            Recipe recipe = recipes.get(i);
                            // For recipes, only the first breakfast entry of each day is kept.
                            if (recipe.getBreakfast() != null && recipe.getBreakfast().size() > 0) {
                            	fragment.dayContents[i] = recipe.getBreakfast().get(0);
                            }
                        }
                    }
                    fragment.selectedDay = 1;
                    // selectedDay counts from 1 while the array counts from 0, so day 1 reads slot
                    // 0. A null slot shows as empty text.
                    fragment.contentInput.setText(fragment.dayContents[0] == null ? "" : fragment.dayContents[0]);
                    fragment.highlightDay(fragment.day1View);
                    fragment.weekScroll.smoothScrollTo(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2024:
            	fragment.dayContents = new String[7];
                fragment.selectedDay = 1;
                fragment.contentInput.setText(fragment.dayContents[0] == null ? "" : fragment.dayContents[0]);
                fragment.highlightDay(fragment.day1View);
                fragment.weekScroll.smoothScrollTo(0, 0);
                break;
            default:
                break;
        }
    }
}
