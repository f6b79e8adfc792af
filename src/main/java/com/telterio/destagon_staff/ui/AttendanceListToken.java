package com.telterio.destagon_staff.ui;

import com.ag.server.kg.model.Attendance;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Holds the generic type List<Attendance> for JSON parsing. callback and fragment are only stored.
 */
class AttendanceListToken extends TypeToken<List<Attendance>> {
	final KidsRequestCallback callback;
	final KidsLoadCallback fragment;

	AttendanceListToken(KidsRequestCallback requestCallback) {
		super();
		callback = requestCallback;
		fragment = null;
	}

	AttendanceListToken(KidsLoadCallback fragment) {
		callback = null;
		this.fragment = fragment;
	}
}
