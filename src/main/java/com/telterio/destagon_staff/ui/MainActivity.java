/*
 * Shows either one top-level page in main_fragment or the recent-chat list, chosen by tab clicks.
 * Showing the list removes the current page, and showing a page hides the list. Deeper pages open
 * in ChildActivity, and onActivityResult routes their result codes back to the tab pages. Three
 * receivers are registered in onCreate and dropped in onDestroy: one sends the user to login on
 * session events, one refreshes the chat list and one updates the work tab's count.
 */
package com.telterio.destagon_staff.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.action.ActionConstants;
import com.ag.request.VersionApi;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.LatelyChat;
import com.ibm.msg.android.service.EasemobLibService;
import com.ibm.msg.android.service.Notify;
import com.telterio.destagon_staff.adapter.LatelyChatAdapter;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.callback.StateCallbackWithAction;
import com.telterio.destagon_staff.camera.ActivityListImageAndVideo;
import com.telterio.destagon_staff.ui.friendscircle.FriendsCircleFragment;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.telterio.resource.Strings;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home: a tab row over the top-level screens and the recent chats. Pages of
 * ChildActivity are opened for result through onStateChanged.
 */
public class MainActivity extends FragmentActivity implements StateCallback, StateCallbackWithAction,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code for the picture-and-video pick on the share tab; result -1001 opens
	 * ShareFragment only when it comes back under this code.
	 */
	static final int REQUEST_SHARE_PICK = 700;

	/**
	 * The page now in main_fragment; null while the chat list shows. Back presses, new intents and
	 * results are routed by its type.
	 */
	Fragment currentFragment;
	private ListView chatList;
	private List<LatelyChat> chats;
	/**
	 * True between onResume and onPause; session events post a system notification only while it
	 * is false.
	 */
	private boolean shown;

	/**
	 * Every session action registered in onCreate, loginPassed and loginException included, sends
	 * the user back to login.
	 */
	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			removeStickyBroadcast(intent); // handled: the next login doesn't see it again
			if (isFinishing()) {
				return; // already on the way back to the login screen
			}
			backToLogin();
			// For example, loginOtherPlace while the screen is in the background posts the warning
			// notice, whereas loginException in the foreground just goes to login.
			boolean kicked = ActionConstants.loginOtherPlace.equals(intent.getAction());
			if ((kicked || ActionConstants.identityChanged.equals(intent.getAction())) && !shown) {
				// the chat service's notice of the kick or the identity change, which clearLoginInfo
				// has just cancelled
				Notify.notificationSystem(context,
						getString(kicked ? Strings.z_toast_login_other_place : Strings.z_toast_identity_changed),
						new Intent(context, LoginActivity.class),
						getString(kicked ? Strings.z_notify_title_system_warning : Strings.z_warm_remind));
			}
		}
	};

	private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only while the list is showing, because showChats would also remove the
			// current page.
			if (chatList.getVisibility() == View.VISIBLE) {
				showChats();
			}
		}
	};

	private final BroadcastReceiver workReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For example, 3 unfinished items show the label followed by (3), and 0 shows the bare
			// label.
			int count = new WorkTable(context).countUnfinished();
			String label = getString(R.string.main_tab_work);
			((TextView) findViewById(R.id.tab_work)).setText(count > 0 ? label + "(" + count + ")" : label);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any receiver is registered and with chatList still null, which onDestroy
		// relies on.
		if (LoginCache.getCurrentUser(this) == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		chatList = (ListView) findViewById(R.id.chat_list);
		chatList.setOnItemClickListener(this);
		// All tabs go to onClick, which picks the page by view id.
		int[] tabs = { R.id.tab_class, R.id.tab_home_contact, R.id.tab_activity, R.id.tab_plan,
				R.id.tab_recipe, R.id.tab_work, R.id.tab_circle, R.id.tab_me, R.id.tab_chats,
				R.id.tab_contacts, R.id.tab_notifications, R.id.tab_share };
		for (int tab : tabs) {
			findViewById(tab).setOnClickListener(this);
		}
		IntentFilter session = new IntentFilter(ActionConstants.loginOtherPlace);
		session.addAction(ActionConstants.loginPassed);
		session.addAction(ActionConstants.loginException);
		session.addAction(ActionConstants.identityChanged);
		registerReceiver(chatReceiver, new IntentFilter(ActionConstants.groupMsgUpdate));
		registerReceiver(workReceiver, new IntentFilter(ActionConstants.showWorkCount));
		// registerReceiver returns a still-sticky session intent and also delivers it to
		// sessionReceiver. Returning here skips the chat login, the version check and the first
		// page.
		if (registerReceiver(sessionReceiver, session) != null) {
			return; // logged in elsewhere meanwhile: the receiver goes back to the login screen
		}

		// Reached only when there is no pending session event.
		EasemobLibService.LoginEasemobSystem(this);
		VersionApi.checkVersionUpdate(this, getPackageName(),
				String.valueOf(DesApplication.getPackageInfo(this).versionCode),
				new VersionCheckCallback(this));
		showFragment(new ClassAttendanceFragment());
	}

	/**
	 * A new topic was posted: the circle shows it at once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Other pages ignore the new intent.
		if (currentFragment instanceof FriendsCircleFragment) {
			((FriendsCircleFragment) currentFragment).loadData(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		shown = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		shown = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// chatList is null only when onCreate left early, before registering; unregistering then
		// would throw.
		if (chatList != null) {
			unregisterReceiver(sessionReceiver);
			unregisterReceiver(chatReceiver);
			unregisterReceiver(workReceiver);
		}
	}

	/**
	 * Clears the cached user, logs out of the chat service and shows the login screen.
	 */
	void backToLogin() {
		// finish ends this screen, so Back from the login screen cannot return to it.
		LoginCache.clearLoginInfo(this);
		EasemobLibService.LogoutEasemobSystem(this);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	void showFragment(Fragment fragment) {
		// The chat list is hidden first, so a page and the list are never shown together.
		chatList.setVisibility(View.GONE);
		currentFragment = fragment;
		// commitAllowingStateLoss lets this run from receivers and results after the state is
		// saved; such a change may be lost if the activity is recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * The plan tab passes 1 and the recipe tab 2; WeekPlanFragment receives the value under
	 * "model".
	 */
	private void showWeek(int model) {
		Bundle arg = new Bundle();
		arg.putInt("model", model);
		Fragment fragment = new WeekPlanFragment();
		fragment.setArguments(arg);
		showFragment(fragment);
	}

	private void showChats() {
		// Reloads from the database each time; the list is kept so onItemClick can map positions
		// to chats.
		chats = new LatelyChatDao(this).getLatelyChats();
		chatList.setAdapter(new LatelyChatAdapter(chats, this));
		// Removing the page leaves main_fragment empty behind the list.
		if (currentFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(currentFragment)
					.commitAllowingStateLoss();
			currentFragment = null;
		}
		chatList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_class) {
			showFragment(new ClassAttendanceFragment());
		} else if (id == R.id.tab_home_contact) {
			showFragment(new HomeContactFragment());
		} else if (id == R.id.tab_activity) {
			showFragment(new NotifyFragment());
		} else if (id == R.id.tab_plan) {
			showWeek(1);
		} else if (id == R.id.tab_recipe) {
			showWeek(2);
		} else if (id == R.id.tab_work) {
			showFragment(new WorkFragment());
		} else if (id == R.id.tab_circle) {
			showFragment(new FriendsCircleFragment());
		} else if (id == R.id.tab_me) {
			showFragment(new TeacherInfoFragment());
		} else if (id == R.id.tab_chats) {
			showChats();
		} else if (id == R.id.tab_contacts) {
			// The contacts and notifications tabs open ChildActivity pages 601 and 602 with no
			// arguments.
			onStateChanged(null, 601, false, false);
		} else if (id == R.id.tab_notifications) {
			onStateChanged(null, 602, false, false);
		} else if (id == R.id.tab_share) {
			// Opens the picker in mode 1; its result comes back under REQUEST_SHARE_PICK.
			Intent intent = new Intent(this, ActivityListImageAndVideo.class);
			intent.putExtra("model", 1);
			startActivityForResult(intent, REQUEST_SHARE_PICK);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LatelyChat chat = chats.get(position);
		Bundle arg = new Bundle();
		arg.putInt("type", chat.type);
		// Only type 1 chats carry a group id; all other types send -1.
		arg.putLong("groupId", chat.type == 1 ? chat.group_id : -1);
		arg.putString("groupName", chat.groupName);
		arg.putString("prigroupId", chat.prigroup_id);
		onStateChanged(arg, 606, false, false);
	}

	@Override
	public void onStateChanged(Bundle arg, int fragId, boolean isNext, boolean clearStack) {
		// fragId is both the page ChildActivity shows and the request code that onActivityResult
		// later sees.
		Intent intent = new Intent(this, ChildActivity.class);
		intent.putExtra("fragmentId", fragId);
		intent.putExtra("arg", arg);
		startActivityForResult(intent, fragId);
	}

	@Override
	public void onComplete() {
		// A new TeacherInfoFragment replaces the current one, so the page is built again from
		// scratch.
		if (currentFragment instanceof TeacherInfoFragment) {
			showFragment(new TeacherInfoFragment());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the share branch checks the request code; the other branches act on the result code
		// of any request. For example, result 100 while the chats show finds no
		// HomeContactFragment and opens a new one with the kids.
		if (requestCode == REQUEST_SHARE_PICK && resultCode == -1001 && data != null) {
			Fragment share = new ShareFragment();
			share.setArguments(data.getExtras());
			showFragment(share);
		} else if (resultCode == 100 && data != null) {
			ArrayList<Kid> kids = (ArrayList<Kid>) data.getSerializableExtra("selectKids");
			// A current page with a live view is updated in place; otherwise a fresh page gets the
			// kids as arguments.
			if (currentFragment instanceof HomeContactFragment && currentFragment.getView() != null) {
				((HomeContactFragment) currentFragment).updateKids(kids);
			} else {
				Bundle arg = new Bundle();
				arg.putSerializable("selectKids", kids);
				Fragment fragment = new HomeContactFragment();
				fragment.setArguments(arg);
				showFragment(fragment);
			}
		} else if (resultCode == 300) {
			showFragment(new NotifyFragment());
		} else if (resultCode == 400 && currentFragment instanceof WeekPlanFragment) {
			((WeekPlanFragment) currentFragment).loadWeekContent();
		}
	}

	@Override
	public void onBackPressed() {
		// The current page may consume Back; otherwise the default handling closes this activity.
		if (currentFragment instanceof BackListener && ((BackListener) currentFragment).onBack()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Target of the title bar's back view.
	 */
	public void onBack(View view) {
		onBackPressed();
	}
}
