/*
 * Lets the user enter one text per weekday for a chosen week, either a plan (mode 1) or a recipe
 * (mode 2), and publish all seven together. onCreateView reads the mode and week choice from its
 * arguments and builds the screen. Building sets weekStart to the start of this or next week and
 * loads existing content through WeekContentApi with a WeekLoadCallback. The edit box shows only
 * the selected day, while dayContents holds all seven, so the box text must be saved into the
 * array before switching days or publishing. Publishing checks that at least one day has text,
 * serializes the days with Gson and sends them with a WeekReleaseCallback.
 */
package com.telterio.destagon_staff.ui.week;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.cache.LoginCache;
import com.ag.request.WeekContentApi;
import com.ag.server.kg.model.Course;
import com.ag.server.kg.model.Recipe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon_staff.utils.DateUtils;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.widget.DateDialog;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeekPlanFragment extends BaseTitleFragment implements OnClickListener {

	/**
	 * The day tab currently highlighted. It stays null until the first highlightDay call.
	 */
	private View selectedDayView;

	TextView dateText;

	HorizontalScrollView weekScroll;
	EditText contentInput;
	View day1View;
	private View day2View;
	private View day3View;
	private View day4View;
	private View day5View;
	private View day6View;
	private View day7View;
	/**
	 * Seven slots, with index 0 for day 1. Filled from the edit box as the user changes days, and
	 * read when publishing.
	 */
	String[] dayContents;

	/**
	 * Start of the week being edited, in epoch millis, as produced by DateUtils.getWeekStartMillis.
	 */
	long weekStart;
	
	/**
	 * 1 for plans and 2 for recipes. API calls send type 0 for mode 1 and type 1 otherwise.
	 */
	int mode;
	/**
	 * 选择是否为本周，否则为下周
	 */
	private boolean currentWeek = false;
	
	/**
	 * Labels a day tab and sends its clicks to onClick.
	 */
	private void setupDayView(View dayView, String value) {
		TextView textView = (TextView) dayView.findViewById(R.id.week_day);
		textView.setText(value);
		dayView.setOnClickListener(this);
	}

	/**
	 * The picker opens on weekStart, the first day of the week being edited.
	 */
	final void showDatePicker() {
		new DateDialog(hostActivity, dateListener, DateUtils
				.getYear(weekStart), DateUtils
				.getMonth(weekStart), DateUtils
				.getDayOfMonth(weekStart)).show();
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, hence the month + 1 below: month 0 is parsed as 1.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long time = format.parse(year + "-" + (month + 1) + "-"
						+ dayOfMonth).getTime();
				// Weeks before the current one are refused with a toast and the picker reopens. A
				// date in the week already shown changes nothing and skips the reload.
				if (DateUtils.getWeekStartMillis(time) < DateUtils
						.getWeekStartMillis(System.currentTimeMillis())) {
					ToastUtils.showToast(hostActivity,
							R.string.wk_time_select_error);
					showDatePicker();
				} else {
					if (DateUtils.getWeekStartMillis(time) != weekStart) {
						weekStart = DateUtils.getWeekStartMillis(time);
						dateText.setText(DateUtils.getWeekRangeText(time,
								hostActivity));
						loadData();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The selected day, counted from 1, so dayContents is indexed with selectedDay - 1. It starts
	 * at 1 to match the initial highlight on day 1.
	 */
	int selectedDay = 1;

	/**
	 * Stores the box text in the day being left, then shows the new day's saved text, so edits
	 * survive tab switches. Unvisited days show null, which setText renders as empty.
	 */
	private void selectDay(int day) {
		dayContents[selectedDay - 1] = contentInput.getText().toString();
		selectedDay = day;
		contentInput.setText(dayContents[selectedDay - 1]);
	}

	private void initView(View view) {
		// Allocated first so that selectDay and publishing have seven slots.
		dayContents = new String[7];
		showBackButton(view);
		setTitleRightText(getString(R.string.wk_release), view);

		view.findViewById(R.id.common_title_right_text).setOnClickListener(
				this);
		weekScroll = (HorizontalScrollView) view
				.findViewById(R.id.week_horizontal);
		
		dateText = (TextView) view.findViewById(R.id.date);
		try {
			// Next week starts seven getOneDayMillis spans after the start of this week.
			if (currentWeek) {
				weekStart = DateUtils.getWeekStartMillis(DateUtils
						.getDayStartMillis(System.currentTimeMillis()));
			}else {
				weekStart = DateUtils.getWeekStartMillis(DateUtils.getDayStartMillis(System.currentTimeMillis()))
						+ (DateUtils.getOneDayMillis() * 7);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateText.setText(DateUtils
				.getWeekRangeText(weekStart, hostActivity));
		dateText.setOnClickListener(this);

		if (mode == 1) {
			setTitleText(getString(R.string.wk_add_plan), view);
		} else if (mode == 2) {
			setTitleText(getString(R.string.wk_add_recipe), view);
		}

		contentInput = (EditText) view.findViewById(R.id.week_content);
		
		// Indices 1 to 7 label the seven tabs, so the array needs at least eight entries. Index 0
		// is not read here.
		String[] weeks = getResources().getStringArray(R.array.week);
		
		day1View = view.findViewById(R.id.week_1);
		setupDayView(day1View, weeks[1]);
		day2View = view.findViewById(R.id.week_2);
		setupDayView(day2View, weeks[2]);
		day3View = view.findViewById(R.id.week_3);
		setupDayView(day3View, weeks[3]);
		day4View = view.findViewById(R.id.week_4);
		setupDayView(day4View, weeks[4]);
		day5View = view.findViewById(R.id.week_5);
		setupDayView(day5View, weeks[5]);
		day6View = view.findViewById(R.id.week_6);
		setupDayView(day6View, weeks[6]);
		day7View = view.findViewById(R.id.week_7);
		setupDayView(day7View, weeks[7]);
		
		// The load runs once weekStart is set. Day 1 is then highlighted to match the initial
		// selectedDay.
		loadData();
		
		highlightDay(day1View);
		
		hostActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Resets the previous tab's indicator and text color before coloring the new one, so only one
	 * tab appears selected.
	 */
	final void highlightDay(View view) {
		if (selectedDayView != null) {
			selectedDayView.findViewById(R.id.select_color)
					.setBackgroundResource(R.color.background_light);
			((TextView) selectedDayView.findViewById(R.id.week_day)).setTextColor(getResources().getColorStateList(R.color.week_text_color));
		}
		selectedDayView = view;
		selectedDayView.findViewById(R.id.select_color).setBackgroundResource(
				R.color.week_select_color);
		((TextView) selectedDayView.findViewById(R.id.week_day)).setTextColor(getResources().getColorStateList(R.color.week_select_color));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_week_fragment, null);
		// A missing or zero "model" argument closes the screen instead of building it. The
		// inflated view is still returned, uninitialized.
		if (getArguments() != null && getArguments().getInt("model", 0) != 0) {
			mode = getArguments().getInt("model");
			currentWeek = getArguments().getBoolean("isCurrenWeek");
			initView(view);
		} else {
			hostActivity.onBackPressed();
		}
		return view;
	}

	/**
	 * Builds seven entries numbered week 1 to 7 in array order, each holding that day's trimmed
	 * text, or an empty string for null. Plans put the text into a single CourseContent's course
	 * name. Recipes put it into a one-item breakfast list. Any other mode returns an empty string.
	 */
	public String buildWeekJson(int mode) {
		if (mode == 1) {
			ArrayList<Course> list = new ArrayList<Course>();
			for (int i = 0; i < dayContents.length; i++) {
				Course course = new Course();
				ArrayList<Course.CourseContent> contents = new ArrayList<Course.CourseContent> ();
				Course.CourseContent content = new Course.CourseContent ();
				content.setCourseName(dayContents[i] != null? dayContents[i].trim() : "");
				contents.add(content);
				course.setWeek(i + 1);
				course.setCourses(contents);
				list.add(course);
			}
			return new Gson().toJson(list,
					new TypeToken<List<Course>>() {
					}.getType());
		} else if (mode == 2) {
			ArrayList<Recipe> list = new ArrayList<Recipe>();
			for (int i = 0; i < dayContents.length; i++) {
				Recipe recipe = new Recipe();
				recipe.setWeek(i + 1);
				ArrayList<String> recipes = new ArrayList<String>();
				recipes.add(dayContents[i] != null? dayContents[i].trim () : "");
				recipe.setBreakfast(recipes);
				list.add(recipe);
			}
			return new Gson().toJson(list,
					new TypeToken<List<Recipe>>() {
					}.getType());
		}
		return "";
	}

	public ArrayList<Course> parseCourses(String json) {
		// Drops one leading and one trailing double quote if present, so a JSON array delivered
		// wrapped in quotes still parses. A string without quotes passes through unchanged.
		int startIndex = json.startsWith("\"") ? 1 : 0;
		int endIndex = json.endsWith("\"")? json.length()-1 : json.length();
		String unquoted = json.substring(startIndex, endIndex);
		return new Gson().fromJson(unquoted,
				new TypeToken<List<Course>>() {}.getType());
	}

	public void loadData() {
		DialogHelper.showLoading(hostActivity, true);
		// The loading dialog is shown first. Type 0 requests plans and type 1 recipes, for the
		// group the cached user has selected, and the result arrives in WeekLoadCallback.
		WeekContentApi.getWeekContent(hostActivity,
				LoginCache.getCurrentUser(hostActivity).selectGroupId, weekStart,
				mode == 1 ? 0 : 1, new WeekLoadCallback(this));
	}

	/**
	 * Uses the same quote stripping as parseCourses, typed for Recipe.
	 */
	public ArrayList<Recipe> parseRecipes(String json) {
		int startIndex = json.startsWith("\"") ? 1 : 0;
		int endIndex = json.endsWith("\"")? json.length()-1 : json.length();
		String unquoted = json.substring(startIndex, endIndex);
		return new Gson().fromJson(unquoted,
				new TypeToken<List<Recipe>>() {}.getType());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date) {
			showDatePicker();
		} else if (v.getId() == R.id.common_title_right_text) {
			{// 校验
				// The visible day's text reaches dayContents only on a tab switch, so it is saved
				// here before the check.
				dayContents[selectedDay - 1] = contentInput.getText()
						.toString();
				boolean allEmpty = true;
				for (String content : dayContents) {
					// TextUtils.isEmpty counts both null and empty. Whitespace-only text passes
					// this check, although buildWeekJson trims it to an empty string.
					if (!TextUtils.isEmpty(content)) {
						allEmpty = false;
						break;
					}
				}

				if (allEmpty) {
					if (mode == 1) {
						ToastUtils.showToast(hostActivity,
								R.string.wk_input_plan);
					} else {
						ToastUtils.showToast(hostActivity,
								R.string.wk_input_recipe);
					}
					return;
				}
			}
			// Inclusive end: 7 getOneDayMillis spans after weekStart, minus 1 ms.
			long weekEnd = weekStart + (DateUtils.getOneDayMillis() * 7)
					- 1;
			DialogHelper.showLoading(hostActivity, true);
			try {
				// Mode 1 sends type 0 and any other mode sends type 1, matching loadData. An
				// exception thrown while building the JSON or sending is only logged.
				WeekContentApi.createWeekContent (
						hostActivity,
						LoginCache.getCurrentUser(hostActivity).selectGroupId,
						weekStart, weekEnd,
						(mode == 1 ? 0 : 1), buildWeekJson(mode),
						new WeekReleaseCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.week_1) {
			// Each tab branch saves the current text, switches the day, then moves the highlight.
			selectDay(1);
			highlightDay(day1View);
		} else if (v.getId() == R.id.week_2) {
			selectDay(2);
			highlightDay(day2View);
		} else if (v.getId() == R.id.week_3) {
			selectDay(3);
			highlightDay(day3View);
		} else if (v.getId() == R.id.week_4) {
			selectDay(4);
			highlightDay(day4View);
		} else if (v.getId() == R.id.week_5) {
			selectDay(5);
			highlightDay(day5View);
		} else if (v.getId() == R.id.week_6) {
			selectDay(6);
			highlightDay(day6View);
		} else if (v.getId() == R.id.week_7) {
			selectDay(7);
			highlightDay(day7View);
		}
	}

}
