/*
 * Handles the reply to the kids load started by loadKids. On success it records today as the fresh
 * day, applies marks from today's stored attendance works and caches the kids. It then fills in
 * missing service lists and returns the fragment to MODE_NORMAL with an empty selection. On
 * failure it falls back to cached kids and shows a toast chosen by result code.
 */
package com.telterio.destagon_staff.ui;

import com.ag.cache.FreshTimeCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.util.List;

class KidsLoadCallback implements ICallBack<List<Kid>> {

    final ClassAttendanceFragment fragment;

    KidsLoadCallback(ClassAttendanceFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onRequestDone(ZResult<List<Kid>> result) {
        // A detached fragment has no activity, so the reply is dropped before any view or dialog
        // is touched.
        if (fragment.getActivity() == null)
            return;
        DialogHelper.dismissLoading();

        switch (result.resultCode) {
        case 0:
            try {
                // Storing today's start means later loadKids calls read from the cache until the
                // day changes.
                FreshTimeCache
                        .saveFreshTime(fragment.hostActivity,
                                "kids", DateUtils
                                        .getDayStartMillis(System
                                                .currentTimeMillis()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            fragment.kids = result.t;
            // 从work中加载模拟结果
            for (Work work : new WorkTable(
                    fragment.hostActivity).listWorks(
                    Work.TYPE_ATTENDANCE,
                    fragment.user.selectGroupId)) {

                try {
            
                    // Only works created today are applied. When several
                    // works name the same kid, the last one applied wins. A work whose date fails
                    // to parse is skipped.
                    if (DateUtils.isSameDay(
                                    DateUtils.getDayStartMillis(work.createTime),
                                    System.currentTimeMillis())) {
                        List<Attendance> mcAttendanceRecords = JsonUtils
                                .fromJson(work.requestParam,
                                        new AttendanceListToken(this));

                        // Matching is by id; an attendance for a kid not in the list changes
                        // nothing.
                        for (Attendance attendance : mcAttendanceRecords) {
                            for (Kid kid : fragment.kids) {
                                if (kid.id == attendance.userId) {
                                    kid.mark = attendance.mark;
                                }
                            }
                        }

                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            }

            // Kids are saved with their replayed marks before the service lists are filled, so the
            // cache keeps those marks for later cached loads.
            new GroupUserDao(fragment.hostActivity)
                    .saveKids(fragment.user.selectGroupId,
                            fragment.kids, true);
            // 再次加载服务描述
            for (Kid kid : fragment.kids) {
                // Only kids without a service list get one from the local database, so countStats
                // can tally them.
                if (kid.serviceDesList == null) {
                    kid.serviceDesList = new KidDao(
                            fragment.hostActivity)
                            .getServiceDesList(kid.id);
                }
            }

            fragment.countStats();
            // The selection is cleared without restoring lastMark because fragment.kids now holds
            // different kid objects.
            fragment.selectedKids.clear();
            fragment.setMode(ClassAttendanceFragment.MODE_NORMAL);
            fragment.updateSelectAllText();
            fragment.adapter.setAll(fragment.mode, fragment.kids,
                    fragment.selectedKids);

            break;

        default:
            // 获取默认的小孩状态
            fragment.kids = new GroupUserDao(
                    fragment.hostActivity)
                    .getKids(fragment.user.selectGroupId);
            fragment.countStats();
            fragment.adapter.setKids(fragment.kids);
            switch (result.resultCode) {
            // Code 4 means no network, codes 2 and 3 a network error, and any other code shows a
            // generic failure.
            case 4:
                ToastUtils
                        .showNoNetToast(fragment.hostActivity);
                break;
            case 2:
            case 3:
                ToastUtils
                        .showNetworkError(fragment.hostActivity);
                break;
            default:
                ToastUtils
                        .showToast(fragment.hostActivity,
                                R.string.request_fail);
            }
            break;
        }

    }
}
