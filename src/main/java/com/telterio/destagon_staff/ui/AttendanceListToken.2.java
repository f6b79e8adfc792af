package com.telterio.destagon_staff.ui;

import com.ag.server.kg.model.Attendance;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing Gson's TypeToken keeps List<Attendance> as a generic type at runtime. That lets the
 * work's JSON become Attendance objects.
 */
class AttendanceListToken extends
        TypeToken<List<Attendance>> {

    final KidsLoadCallback fragment;

    AttendanceListToken(KidsLoadCallback fragment) {
        this.fragment=fragment;
    }
}
