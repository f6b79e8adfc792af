package com.telterio.destagon_staff.ui;

import com.ag.server.kg.model.Attendance;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Holds the generic type List<Attendance> for JSON parsing. callback is only stored.
 */
class AttendanceListToken extends TypeToken<List<Attendance>> {
	final KidsRequestCallback callback;

	AttendanceListToken(KidsRequestCallback requestCallback) {
		super();
		callback = requestCallback;
	}
}
