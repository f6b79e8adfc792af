/*
 * Sends the built attendances after the short delay posted by EnsureClickListener, then saves the
 * selected kids with their new marks to the group cache and clears the selection.
 */
package com.telterio.destagon_staff.ui;

import com.ag.cache.db.dao.GroupUserDao;
import com.ag.request.AttendanceService;

import java.util.List;

class SendAttendanceRunnable implements Runnable {

    final EnsureClickListener parent;
    private final List attendances;

    SendAttendanceRunnable(EnsureClickListener parent, List attendances) {
        this.parent=parent;
        this.attendances = attendances;
    }

    @Override
    public void run() {
        // 调用服务
        AttendanceService.createAttendanceRecord(
                parent.fragment.hostActivity, attendances,
                new AttendanceSendCallback(parent.fragment));

        // Saving happens right after the request starts, not after its reply, so the new marks
        // stay cached even if the send fails.
        new GroupUserDao(parent.fragment.hostActivity).saveKids(parent.fragment.user.selectGroupId,
                parent.fragment.selectedKids, false);
        // 清除已经选择的
        parent.fragment.selectedKids.clear();
    }
}
