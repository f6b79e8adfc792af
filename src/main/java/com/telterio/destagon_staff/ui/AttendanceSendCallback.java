/*
 * Handles the server reply to an attendance submission. On result code 0 it marks the fragment's
 * current work successful, deletes it from the local work table and shows a success toast. On any
 * other code it stores the work as failed and shows an offline hint. Either way it then broadcasts
 * the work under the changeWork action.
 */
package com.telterio.destagon_staff.ui;

import android.content.Intent;

import com.ag.cache.db.dao.WorkTable;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Work;
import com.tomatotown.app.teacher_phone.R;

class AttendanceSendCallback implements ICallBack<String> {

    final ClassAttendanceFragment fragment;

    AttendanceSendCallback(ClassAttendanceFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onRequestDone(ZResult<String> result) {
        // Only code 0 counts as success; every other code falls to the failure branch, so the work
        // stays stored.
        switch (result.resultCode) {
        case 0:

            // 删除任务
            fragment.work.status = Work.STATUS_SUCCESS;
            new WorkTable(fragment.hostActivity)
                    .deleteWork(fragment.work.id);
            ToastUtils.showToast(fragment.hostActivity, R.string.mc_attendance_create_success);
            break;

        default:
            fragment.work.status = Work.STATUS_FAIL;
            new WorkTable(fragment.hostActivity)
                    .saveWork(fragment.work);
            ToastUtils.showToast(fragment.hostActivity, R.string.offline_work_send_hint);
            break;
        }

        // 发送更新广播

        Intent intent = new Intent(ActionConstants.changeWork);
        // fragment.work is the work built by the most recent createWork call, so the broadcast
        // carries its updated status.
        intent.putExtra("work", fragment.work);
        fragment.hostActivity.sendBroadcast(intent);
    }
}
