/*
 * Completes a login started by LoginFragment. A successful reply is accepted only if the user has
 * at least one group; the first class-type group then becomes the selected one. Cached data from a
 * different previous account is wiped, and the messaging credentials, user and login name are
 * stored. MainActivity then replaces the login screen, while error codes become toasts.
 */
package com.telterio.destagon_staff.ui.login;

import android.content.Intent;

import com.ag.cache.LoginCache;
import com.ag.cache.FreshTimeCache;
import com.ag.cache.LoginNameCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.db.DbManager;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.service.EasemobLibTeacherService;
import com.telterio.destagon_staff.ui.MainActivity;
import com.tomatotown.app.teacher_phone.R;

class LoginCallback implements ZBaseService.ICallBack<User> {
	final LoginFragment fragment;
	
    LoginCallback(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onRequestDone(ZResult<User> result) {
        // When the fragment has left its activity, nothing runs, not even the dialog dismissal,
        // because every branch uses the activity.
        if (fragment.getActivity() != null) {
            DialogHelper.dismissLoading();
            switch (result.resultCode) {
                case 0:
                    User user = result.t;
                    // A null user, a null group list and an empty group list all end in the fixed
                    // no-class message instead of a login.
                    if(user != null && user.groupList != null && user.groupList.size() > 0) {
                        // select the first group of type 1 or 0
                        for (Group group:user.groupList
                             ) {
                            // If no group has either type, selectGroupId keeps whatever value the
                            // returned user already carried.
                            if(group.type == Group.GroupType.NUMBER_CLASS || group.type == Group.GroupType.TEMP_CLASS) {
                                user.selectGroupId = group.id;
                                break;
                            }
                        }

                        // a different account logs in: drop the cached data of the previous one
                        if (!LoginNameCache.getLoginName(fragment.activity).equals(user.phoneNumber)) {
                            LoginCache.clearLoginInfo(fragment.activity);
                            FreshTimeCache.clearFreshTimes(fragment.activity);
                            MessageCountCache.clearMessageCounts(fragment.activity);
                            new DbManager(fragment.activity).clearTempData();
                        }

                        EasemobLibTeacherService.saveEaseUserAndPwd(fragment.activity, user.easemobA, user.easemobP);
                        // Everything is stored before MainActivity starts. Once LoginCache holds
                        // the user, LoginActivity.onCreate also skips the login screen on later
                        // launches.
                        LoginCache.saveUser(fragment.activity, user);
                        LoginNameCache.saveLoginName(user.phoneNumber, fragment.activity);
                        Intent intent = new Intent(fragment.activity, MainActivity.class);
                        fragment.startActivity(intent);
                        // Finishing the login activity leaves MainActivity on top, so back does
                        // not return to login.
                        fragment.activity.finish();
                    }else{
                        ToastUtils.showToast(fragment.activity,"该老师没有分配的班级，请联系园长分配班级");
                    }
                    break;
                case 2:
                case 3:
                    ToastUtils.showNetworkError(fragment.activity);
                    break;
                case 4:
                    ToastUtils.showNoNetToast(fragment.activity);
                    break;
                case 500:
                    ToastUtils.showServerErrorToast(fragment.activity);
                    break;
                // 1015 shows the same incorrect-login message as the default branch.
                case 1015:
                    ToastUtils.showToast(fragment.activity, R.string.error_user_login_incorrect);
                    break;
                default:
                    ToastUtils.showToast(fragment.activity, R.string.error_user_login_incorrect);
                    break;
            }
        }
    }
}
