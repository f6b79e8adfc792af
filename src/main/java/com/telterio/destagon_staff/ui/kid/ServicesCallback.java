/*
 * Receives the day's service list for ServicesFragment, closes the loading dialog, and shows the
 * list. On failure it passes an empty list so the fragment hides the list and shows its
 * type-specific empty text, then picks a toast by result code. Nothing is done if the fragment is
 * already detached.
 */
package com.telterio.destagon_staff.ui.kid;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.ServiceDes;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

class ServicesCallback implements ZBaseService.ICallBack<List<ServiceDes>> {
    final ServicesFragment fragment;

    ServicesCallback(ServicesFragment servicesFragment) {
        this.fragment = servicesFragment;
    }

    @Override
    public void onRequestDone(ZResult<List<ServiceDes>> result) {
        if (fragment.getActivity() == null) {
            return;
        }
        DialogHelper.dismissLoading();
        if (result.resultCode == 0) {
            fragment.showServices(result.t);
        } else {
            // An empty list makes showServices hide the list and show the empty message, so an
            // earlier day's entries are not left in view.
            fragment.showServices(new ArrayList<ServiceDes>());
            switch (result.resultCode) {
                case 2:
                case 3:
                    ToastUtils.showRequestError(fragment.hostActivity);
                    break;
                case 4:
                    ToastUtils.showNoNetToast(fragment.hostActivity);
                    break;
                case 2025:
                    // no toast for this result code
                    break;
                default:
                    ToastUtils.showToast(fragment.hostActivity,
                            R.string.request_fail);
                    break;
            }
        }
    }
}
