/*
 * Tells the inherited chat service which screens to open: MainActivity for main-screen and
 * attendance intents, and LoginActivity for login intents, each built on the application context.
 */
package com.telterio.destagon_staff.service;

import android.content.Intent;

import com.ibm.msg.android.service.EasemobLibService;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.login.LoginActivity;

public class EasemobLibTeacherService extends EasemobLibService {

	@Override
	protected Intent getMainActivityIntent() {
		return new Intent(getApplicationContext(), MainActivity.class);
	}

	@Override
	protected Intent getLoginActivityIntent() {
		return new Intent(getApplicationContext(), LoginActivity.class);
	}

	/**
	 * Attendance notifications open the main screen too.
	 */
	@Override
	protected Intent getAttendanceMainActivityIntent() {
		return getMainActivityIntent();
	}

}
