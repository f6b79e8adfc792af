/*
 * Runs when the send dialog is confirmed. It recounts stats, builds the attendances and stores a
 * Work while mode is still MODE_IN or MODE_OUT, since both steps read it. It then resets to
 * MODE_NORMAL and posts the send 100 ms later; selectedKids stays filled until
 * SendAttendanceRunnable clears it.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;
import android.os.Handler;

import com.ag.server.kg.model.Attendance;

import java.util.List;

class EnsureClickListener implements DialogInterface.OnClickListener {

    final ClassAttendanceFragment fragment;

    EnsureClickListener(ClassAttendanceFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.countStats();
        final List<Attendance> attendances = fragment.buildAttendances();

        // 保存工作
        fragment.createWork(attendances);

        fragment.setMode(ClassAttendanceFragment.MODE_NORMAL);
        fragment.adapter.setModeAndSelected(fragment.mode, null);
        fragment.updateSelectAllText();
        new Handler().postDelayed(new SendAttendanceRunnable(this,attendances), 100);
        
    }
}
