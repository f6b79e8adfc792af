package com.telterio.destagon_staff.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ag.cache.LoginCache;
import com.ag.common.action.ActionConstants;
import com.ibm.msg.android.service.EasemobLibService;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.callback.StateCallbackWithAction;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.tomatotown.app.teacher_phone.R;

/**
 * The app's home: a tab row over the top-level screens and the recent chats. Pages of
 * ChildActivity are opened for result through onStateChanged.
 */
public class MainActivity extends FragmentActivity implements StateCallback, StateCallbackWithAction,
		View.OnClickListener {

	Fragment currentFragment;

	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInitialStickyBroadcast()) {
				removeStickyBroadcast(intent);
			}
			backToLogin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginCache.getCurrentUser(this) == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		int[] tabs = { R.id.tab_contacts, R.id.tab_notifications };
		for (int tab : tabs) {
			findViewById(tab).setOnClickListener(this);
		}
		IntentFilter session = new IntentFilter(ActionConstants.loginOtherPlace);
		session.addAction(ActionConstants.loginPassed);
		session.addAction(ActionConstants.loginException);
		session.addAction(ActionConstants.identityChanged);
		registerReceiver(sessionReceiver, session);

		EasemobLibService.LoginEasemobSystem(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isFinishing() || LoginCache.getCurrentUser(this) != null) {
			unregisterReceiver(sessionReceiver);
		}
	}

	/**
	 * Clears the cached user, logs out of the chat service and shows the login screen.
	 */
	void backToLogin() {
		LoginCache.clearLoginInfo(this);
		EasemobLibService.LogoutEasemobSystem(this);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	void showFragment(Fragment fragment) {
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_contacts) {
			onStateChanged(null, 601, false, false);
		} else if (id == R.id.tab_notifications) {
			onStateChanged(null, 602, false, false);
		}
	}

	@Override
	public void onStateChanged(Bundle arg, int fragId, boolean isNext, boolean clearStack) {
		Intent intent = new Intent().setClassName(this, "com.telterio.destagon_staff.ui.ChildActivity");
		intent.putExtra("fragmentId", fragId);
		intent.putExtra("arg", arg);
		startActivityForResult(intent, fragId);
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onBackPressed() {
		if (currentFragment instanceof BackListener && ((BackListener) currentFragment).onBack()) {
			return;
		}
		super.onBackPressed();
	}

	public void onBack(View view) {
		onBackPressed();
	}
}
