/*
 * Shows a week's plan (when model is 1) or recipe (otherwise) in seven text fields, and lets the
 * user move between weeks. onCreateView reads model from the arguments, starts at the current time
 * and loads that week. The arrows move currentTime by seven days and the date picker jumps to a
 * chosen day, each followed by a reload. loadWeekContent sends the request to WeekContentApi, and
 * WeekContentCallback fills or clears the fields and sets isWeekCreated. The title button opens
 * state 501, passing model and whether the last load ended with code 2024.
 */
package com.telterio.destagon_staff.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.request.WeekContentApi;
import com.ag.server.kg.model.Course;
import com.ag.server.kg.model.Recipe;
import com.ag.server.kg.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.utils.DateUtils;
import com.telterio.destagon_staff.widget.DateDialog;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeekPlanFragment extends BaseTitleFragment implements
		View.OnClickListener {

	TextView dateText;
	/**
	 * Any moment within the shown week; the label and each request are derived from it.
	 */
	long currentTime;
	private User user;
	/**
	 * Set from the arguments in onCreateView. 1 selects the plan title and course parsing, 2
	 * selects recipe parsing, and 0 makes onCreateView close the screen.
	 */
	int model = 0;
	/**
	 * Stays true until a load ends with code 2024, and the next successful load sets it back.
	 */
	boolean isWeekCreated = true;
	DatePickerDialog.OnDateSetListener dateListener = new DateListener();
	private EditText contentEdit1;
	private EditText contentEdit2;
	private EditText contentEdit3;
	private EditText contentEdit4;
	private EditText contentEdit5;
	private EditText contentEdit6;
	private EditText contentEdit7;
	/**
	 * The seven fields in order, so index i of a parsed list fills field i.
	 */
	private ArrayList<EditText> contentEdits;

	/**
	 * Called on every load, so the previous week's text does not stay on screen.
	 */
	final void clearInputs() {
		contentEdit1.setText("");
		contentEdit2.setText("");
		contentEdit3.setText("");
		contentEdit4.setText("");
		contentEdit5.setText("");
		contentEdit6.setText("");
		contentEdit7.setText("");
	}

	/**
	 * Opens the picker on the year, month and day of currentTime; the picked date arrives in
	 * DateListener.
	 */
	private void showDatePicker() {
		(new DateDialog(hostActivity, dateListener, DateUtils
				.getYear(currentTime), DateUtils.getMonth(currentTime),
				DateUtils.getDayOfMonth(currentTime))).show();
	}

	private void initViews(View view) {
		contentEdit1 = (EditText) view.findViewById(R.id.week_content_1);
		contentEdit2 = (EditText) view.findViewById(R.id.week_content_2);
		contentEdit3 = (EditText) view.findViewById(R.id.week_content_3);
		contentEdit4 = (EditText) view.findViewById(R.id.week_content_4);
		contentEdit5 = (EditText) view.findViewById(R.id.week_content_5);
		contentEdit6 = (EditText) view.findViewById(R.id.week_content_6);
		contentEdit7 = (EditText) view.findViewById(R.id.week_content_7);
		contentEdits = new ArrayList<EditText>();
		contentEdits.add(contentEdit1);
		contentEdits.add(contentEdit2);
		contentEdits.add(contentEdit3);
		contentEdits.add(contentEdit4);
		contentEdits.add(contentEdit5);
		contentEdits.add(contentEdit6);
		contentEdits.add(contentEdit7);
		showRightImage(view);
	
		dateText = (TextView) view.findViewById(R.id.date);
		view.findViewById(R.id.left_time).setOnClickListener(this);
		view.findViewById(R.id.right_time).setOnClickListener(this);
		view.findViewById(R.id.common_title_right_image).setOnClickListener(
				this);
		dateText.setOnClickListener(this);
		// The first label uses the week start computed from currentTime. If that throws, the label
		// stays unset but the week still loads.
		try {
			dateText.setText(DateUtils.getWeekRangeText(DateUtils
					.getWeekStartMillis(currentTime), hostActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (model == 1) {
			setTitleText(getString(R.string.wk_add_plan), view);
		} else {
			setTitleText(getString(R.string.wk_add_recipe), view);
		}
		// Runs inside onCreateView, so the first week loads as soon as the views exist.
		loadWeekContent();
	}

	/**
	 * Turns the picked day into currentTime, relabels the week and reloads its content.
	 */
	class DateListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker datePicker, int year,
				int monthOfYear, int dayOfMonth) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String tempString;
			try {

				// monthOfYear is zero-based, so 0 becomes month 1. The parts are not zero-padded,
				// and SimpleDateFormat still parses them because numeric fields accept fewer
				// digits than the pattern.
				tempString = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
				// Parsing uses the default time zone, so currentTime becomes local midnight of the
				// picked day.
				Date date = df.parse(tempString);
				currentTime = date.getTime();
				dateText.setText(DateUtils.getWeekRangeText(currentTime, hostActivity));
				loadWeekContent();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The type argument is 0 when model is 1 and 1 otherwise. The callback dismisses the loading
	 * dialog and updates the fields.
	 */
	public void loadWeekContent() {
		DialogHelper.showLoading(hostActivity);
		WeekContentApi.getWeekContent(hostActivity, user.selectGroupId, currentTime,
				model == 1 ? 0 : 1,
				new WeekContentCallback(this));
	}

	/**
	 * Fills the fields from the server JSON. Only the first course or breakfast item of each entry
	 * is shown, and entries without items leave their field empty. More than seven entries throw
	 * out of bounds, and the catch leaves the first seven filled.
	 */
	public void showWeekContent(String json) {
		try {
			isWeekCreated = true;
			clearInputs();
			for (EditText contentEdit : contentEdits) {
				contentEdit.setMinLines(10);
			}
			// Only models 1 and 2 are parsed; any other model leaves the cleared fields empty.
			if (model == 1) {
				final ArrayList<Course> days = parseCourses(json);
				for (int i = 0; i < days.size(); i++) {
					Course item = days.get(i);
					if (item.getCourses() != null && item.getCourses().size() > 0) {
						contentEdits.get(i).setText(item.getCourses().get(0).getCourseName());
					}
				}
			} else if (model == 2) {
				final ArrayList<Recipe> days = parseRecipes(json);
				for (int i = 0; i < days.size(); i++) {
					Recipe item = days.get(i);
					if (item.getBreakfast() != null
							&& item.getBreakfast().size() > 0) {
						contentEdits.get(i).setText(item.getBreakfast().get(0));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Strips one leading and one trailing quote, then parses the JSON array into Course objects.
	 * For example, an array wrapped in quotes loses them, while an unquoted array passes through
	 * unchanged. A string made of a single quote gives start 1 and last 0, so substring throws,
	 * and showWeekContent's catch absorbs it.
	 */
	public ArrayList<Course> parseCourses(String json) {
		// the content may arrive wrapped in quotes
		int start = json.startsWith("\"") ? 1 : 0;
		int last = json.endsWith("\"") ? json.length() - 1 : json.length();
		String unquoted = json.substring(start, last);
		return new Gson().fromJson(unquoted,
				new TypeToken<List<Course>>() {
				}.getType());
	}

	/**
	 * Uses the same unquoting as parseCourses but parses into Recipe objects.
	 */
	public ArrayList<Recipe> parseRecipes(String json) {
		int start = json.startsWith("\"") ? 1 : 0;
		int last = json.endsWith("\"") ? json.length() - 1 : json.length();
		String unquoted = json.substring(start, last);
		return new Gson().fromJson(unquoted,
				new TypeToken<List<Recipe>>() {
				}.getType());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date) {
			showDatePicker();
		} else if (v.getId() == R.id.common_title_right_image) {
			Bundle bundle = new Bundle();
			bundle.putInt("model", model);
			// Carries true only after a load that ended with code 2024.
			bundle.putBoolean("isCurrenWeek", !isWeekCreated);
			((StateCallback) hostActivity).onStateChanged(bundle,
					501, false, false);
		} else if (v.getId() == R.id.left_time) {
			// Steps back exactly seven days in milliseconds, so a Wednesday lands on the previous
			// Wednesday. The label is then built from currentTime itself, not from the week start.
			currentTime = currentTime - 7 * DateUtils.getOneDayMillis();
			dateText.setText(DateUtils.getWeekRangeText(currentTime, hostActivity));
			loadWeekContent();
		} else if (v.getId() == R.id.right_time) {
			// The same seven-day step, forward one week.
			currentTime = currentTime + 7 * DateUtils.getOneDayMillis();
			dateText.setText(DateUtils.getWeekRangeText(currentTime, hostActivity));
			loadWeekContent();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.week_fragment, null);
		// Without a nonzero model there is nothing to show, so the screen backs out and returns
		// the inflated view unwired, with user and currentTime still unset.
		if (getArguments() == null
				|| getArguments().getInt("model", 0) == 0) {
			hostActivity.onBackPressed();
			return view;
		}
		model = getArguments().getInt("model");
		user = LoginCache.getCurrentUser(hostActivity);
		// The first week shown is the one containing the current time.
		currentTime = System.currentTimeMillis();
		initViews(view);
		return view;
	}
}
