/*
 * Handles the server reply for recipients not found in the local user table, using the fragment's
 * lists. On success it adds the returned users to resolvedUsers, caches each in UserTable, and
 * sends the share through sendToUsers, closing the screen with result 500 when more than one user
 * is resolved. Other result codes only show a toast.
 */
package com.telterio.destagon_staff.ui.contacts;

import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

class UsersCallback implements ZBaseService.ICallBack<List<User>> {
    final GroupCheckFragment fragment;
    
    UsersCallback(GroupCheckFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onRequestDone(ZResult<List<User>> result) {
        // Ignores the reply once the fragment is detached.
        if (this.fragment.getActivity() != null) {
            DialogHelper.dismissLoading();
            switch (result.resultCode) {
                case 0:
                    this.fragment.resolvedUsers.addAll(result.t);
                    for (User user : result.t) {
                        new UserTable(this.fragment.hostActivity).saveUser(user);
                    }
                    this.fragment.sendToUsers(this.fragment.resolvedUsers);
                    // With one recipient the screen stays open, so sendToUsers can hand off to the
                    // single chat.
                    if (this.fragment.resolvedUsers.size() > 1) {
                        this.fragment.hostActivity.setResult(500);
                        this.fragment.hostActivity.finish();
                    }
                    return;
                case 2:
                case 3:
                    ToastUtils.showToast(this.fragment.hostActivity, R.string.z_toast_error_timeout);
                    return;
                case 4:
                    ToastUtils.showToast(this.fragment.hostActivity, R.string.z_toast_error_no_net);
                    return;
                default:
                    ToastUtils.showToast(this.fragment.hostActivity, R.string.request_fail);
                    return;
            }
        }
    }
}
