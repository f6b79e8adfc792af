/*
 * Lists the user's enrollments in two tabs, activities and temporary classes, and offers a menu to
 * create either kind. Each resume reads the enrollments cached in the local database. If there are
 * none, it asks the server, and EnrollLoadCallback stores the reply, fills allEnrolls and calls
 * showTab. showTab filters allEnrolls by group type into filteredEnrolls, which the adapter
 * displays, and records selectedTab so later loads reopen the same tab. The create menu slides in
 * and out through toggleMenu, and the back key closes it before anything else.
 */
package com.telterio.destagon_staff.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.EnrollInfoDao;
import com.ag.common.media.DialogHelper;
import com.ag.request.EnrollService;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.adapter.EnrollInfoAdapter;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

public class NotifyFragment extends BaseTitleFragment implements View.OnClickListener, BackListener {
	View rootView;
	View menuView;
	private User user;
	private ListView listView;
	private EnrollInfoAdapter adapter;
	private TextView activityTab;
	private TextView tempClassTab;
	/**
	 * 0 until a tab is first shown, then typeActivity or typeClass. Both loaders treat 0 as the
	 * activity tab.
	 */
	int selectedTab;
	/**
	 * Tab codes, also sent to the host as the "model" value when a create entry is tapped.
	 */
	private final int typeActivity = 1;
	private final int typeClass = 2;
	/**
	 * The single list handed to the adapter. showTab clears and refills it on each call.
	 */
	private List<EnrollInfo> filteredEnrolls;
	/**
	 * Package-visible so EnrollLoadCallback can replace it with the server's list.
	 */
	List<EnrollInfo> allEnrolls;
	/**
	 * Reads enrollments from the local database and shows the current tab. When the database
	 * returns none, it shows a loading dialog and requests them from the server, and
	 * EnrollLoadCallback finishes the work.
	 */
	private void loadEnrollments() {
		if (allEnrolls != null){
			allEnrolls.clear();
		}
		allEnrolls = new EnrollInfoDao(hostActivity).getAll();
		if ((allEnrolls != null) && allEnrolls.size() != 0) {
			// Example: on the first resume selectedTab is 0, so typeActivity is shown. After the
			// user picks the class tab, the next resume reopens typeClass.
			showTab(this.selectedTab == 0 ? typeActivity : selectedTab);
		} else {
			// nothing cached yet, fetch from the server
			DialogHelper.showLoading(hostActivity, true);
			EnrollService.getEnrollInfos(hostActivity, User
					.getSelectGroup(user.groupList, user.selectGroupId).schoolId, user.id,
					0L, new EnrollLoadCallback(this));
			}
		}

	/**
	 * Highlights the chosen tab, then copies only the enrollments whose group type matches that
	 * tab into filteredEnrolls and gives that list to the adapter.
	 */
	void showTab(int type) {
		// The server callback can arrive after the fragment is detached, when getResources would
		// throw.
		if (!isAdded()){
			return;
		}
		filteredEnrolls.clear();
		this.selectedTab = type;
		if (type == typeActivity) {
			activityTab.setBackgroundColor(getResources().getColor(
					R.color.activity_select));
			tempClassTab.setBackgroundColor(getResources().getColor(
					R.color.activity_not_select));
		} else {
			activityTab.setBackgroundColor(getResources().getColor(
					R.color.activity_not_select));
			tempClassTab.setBackgroundColor(getResources().getColor(
					R.color.activity_select));
		}
		// The tab colors still change when nothing has been loaded. The list is refreshed only
		// once allEnrolls exists.
		if (allEnrolls == null) {
			return;
		}
		// activities are groups of type 2, temporary classes groups of type 0
		for (EnrollInfo enroll : allEnrolls) {
			 
			// An enrollment whose group type matches neither tab appears in neither list.
			if ((enroll.group.type == Group.GroupType.ACTIVITY)  && (type == typeActivity)) {
				filteredEnrolls.add(enroll);
			} else if ((enroll.group.type == Group.GroupType.TEMP_CLASS)  && (type == typeClass)) {
				filteredEnrolls.add(enroll);

			}
		}
		adapter.setItems(filteredEnrolls);
	}

	public NotifyFragment() {}

	/**
	 * Either shows the menu and plays the slide-down animation on its top part, or plays the
	 * slide-up animation and then hides it. The title's right icon switches between cancel and add
	 * to match.
	 */
	private void toggleMenu() {
		final View v = menuView.findViewById(R.id.menu_top);
		Animation animation = null;
		if (menuView.getVisibility() == View.GONE) {
			menuView.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(hostActivity,
					R.anim.v_class_menu_down);
			v.startAnimation(animation);
			setTitleRightImage(rootView, R.drawable.nav_ic_cancle);
		} else {
			animation = AnimationUtils.loadAnimation(hostActivity,
					R.anim.v_class_menu_up);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The menu is hidden only once the up animation ends, so the animation stays
					// visible. Until then onBack still treats the menu as open.
					menuView.setVisibility(View.GONE);
					setTitleRightImage(rootView, R.drawable.nav_ic_add);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			v.startAnimation(animation);
		}
	}

	/**
	 * Wires every clickable view to this fragment's onClick, dims the menu overlay, and starts
	 * with the activity tab highlighted, matching the default tab that loadEnrollments shows.
	 */
	private void initViews(View view) {
		view.findViewById(R.id.create_activity).setOnClickListener(this);
		view.findViewById(R.id.create_class).setOnClickListener(this);
		menuView = view.findViewById(R.id.show_dialog);
        // 155 of 255 makes the overlay background about 61% opaque.
        menuView.getBackground().setAlpha(155);
		menuView.setOnClickListener(this);
		showRightImage(view);
		view.findViewById(R.id.common_title_right_image).setOnClickListener(
				this);
		setTitleText(getString(R.string.notify_activity), view);
		ImageView refresh = (ImageView) view
				.findViewById(R.id.common_title_refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);
		view.findViewById(R.id.activity).setOnClickListener(this);
		view.findViewById(R.id.temp_class).setOnClickListener(this);
		activityTab = (TextView) view.findViewById(R.id.activity);
		tempClassTab = (TextView) view.findViewById(R.id.temp_class);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new EnrollInfoAdapter(hostActivity);
		listView.setAdapter(adapter);
		activityTab.setBackgroundColor(getResources().getColor(
				R.color.activity_select));
		tempClassTab.setBackgroundColor(getResources().getColor(
				R.color.activity_not_select));

	}

	@Override
	public boolean onBack() {
		// The back press is consumed only while the menu is open, and it closes the menu instead.
		if (menuView.getVisibility() == View.VISIBLE) {
			toggleMenu();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both create entries close the menu and send the host state 402, passing the tab code
		// under "model". The host must implement StateCallback for this cast.
		case R.id.create_activity: {
			toggleMenu();
			Bundle bundle = new Bundle();
			bundle.putInt("model", typeActivity);
			((StateCallback) hostActivity).onStateChanged(bundle,
					402, false, false);
			break;
		}
		case R.id.create_class: {
			toggleMenu();
			Bundle bundle = new Bundle();
			bundle.putInt("model", typeClass);
			((StateCallback) hostActivity).onStateChanged(bundle,
					402, false, false);
			break;
		}
		// Refresh always goes to the server, even when the cache has data. The callback then
		// overwrites allEnrolls and saves each item.
		case R.id.common_title_refresh: {
			DialogHelper.showLoading(hostActivity, true);
			EnrollService.getEnrollInfos(hostActivity, User
					.getSelectGroup(user.groupList, user.selectGroupId).schoolId, user.id,
					0L, new EnrollLoadCallback(this));
			break;
		}
		case R.id.activity:
			showTab(typeActivity);
			break;
		case R.id.temp_class:
			showTab(typeClass);
			break;

		case R.id.common_title_right_image:
		// Tapping the dimmed overlay behind the menu closes it, the same as the title button.
		case R.id.show_dialog:
			toggleMenu();
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before any load, because showTab clears it and EnrollLoadCallback may call
		// showTab.
		filteredEnrolls = new ArrayList<EnrollInfo>();
		user = LoginCache.getCurrentUser(hostActivity);
		// The root view is also what setTitleRightImage is given.
		rootView = inflater.inflate(R.layout.notify_activity_fragment, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up any enrollments saved to the database since the last
		// load.
		loadEnrollments();
	}

}
