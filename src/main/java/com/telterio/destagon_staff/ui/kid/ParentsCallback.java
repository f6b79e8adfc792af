/*
 * Handles the parents response for KidInfoFragment. On success it shows the parent section, stores
 * the list, picks the role-0 parent as main parent and fills its rows, saves every parent to
 * UserTable, and gives the remaining parents to the list adapter. Other result codes only show a
 * toast. It works by writing the fragment's package-private fields directly.
 */
package com.telterio.destagon_staff.ui.kid;

import android.view.View;

import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

class ParentsCallback implements ZBaseService.ICallBack<List<User>> {
    final KidInfoFragment fragment;

    ParentsCallback(KidInfoFragment kidInfoFragment) {
        this.fragment = kidInfoFragment;
    }

    @Override
    public void onRequestDone(ZResult<List<User>> result) {
        // A detached fragment has no activity for views or toasts, so the response is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        switch (result.resultCode) {
            case 0:
                fragment.parentView.setVisibility(View.VISIBLE);
                fragment.parents = result.t;
                //放入数据庫
                for (User u : fragment.parents) {
                    // If several parents have role 0, each one refreshes the rows in turn and the
                    // last one stays as mainParent.
                    if (u.role == 0) {
                        fragment.mainParent = u;
                        fragment.refreshMainParent();
                    }
                    new UserTable(fragment.hostActivity).saveUser(u);
                }
                if (fragment.mainParent != null) {
                    // Removes the main parent so that the list below shows only the other parents.
                    fragment.parents.remove(fragment.mainParent);
                }
                fragment.parentAdapter.setUsers(fragment.parents);
                fragment.otherParentList.setAdapter(fragment.parentAdapter);
                break;
            // Codes 2 and 3 show the request error toast, and 4 shows the no-network toast.
            case 2:
            case 3:
                ToastUtils.showRequestError(fragment.hostActivity);
                break;
            case 4:
                ToastUtils.showNoNetToast(fragment.hostActivity);
                break;
            default:
                ToastUtils.showToast(fragment.hostActivity, R.string.request_fail);
                break;
        }
    }
}
