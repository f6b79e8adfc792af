/*
 * Hosts one fragment at a time in a single container and moves between screens through
 * onStateChanged, which is called through StateCallback with a numeric screen id. The id picks a
 * fragment, the Bundle becomes that fragment's arguments, and two flags decide whether the old
 * screen stays on the back stack or the whole stack is emptied. A back press goes first to a
 * BackListener fragment, then to the back stack, and finally leads the user to MainActivity. A
 * missing login sends the user to LoginActivity, and every new intent opens the chat screen.
 */
package com.telterio.destagon_staff.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ag.cache.LoginCache;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.activity.ApplyActivityFragment;
import com.telterio.destagon_staff.ui.activity.CreateActivityFragment;
import com.telterio.destagon_staff.ui.contacts.AddContactFragment;
import com.telterio.destagon_staff.ui.contacts.ChatFragment;
import com.telterio.destagon_staff.ui.contacts.ChatRoomInfoFragment;
import com.telterio.destagon_staff.ui.contacts.ContactsFragment;
import com.telterio.destagon_staff.ui.contacts.ContactsFragment2;
import com.telterio.destagon_staff.ui.contacts.GroupCheckFragment;
import com.telterio.destagon_staff.ui.contacts.GroupDetailFragment;
import com.telterio.destagon_staff.ui.contacts.NewFriendsFragment;
import com.telterio.destagon_staff.ui.contacts.NotificationDetailFragment;
import com.telterio.destagon_staff.ui.contacts.NotificationListFragment;
import com.telterio.destagon_staff.ui.contacts.ReleaseNotifyFragment;
import com.telterio.destagon_staff.ui.contacts.SelectClassFragment;
import com.telterio.destagon_staff.ui.contacts.UserDetailFragment;
import com.telterio.destagon_staff.ui.contacts.UserDetailFragment2;
import com.telterio.destagon_staff.ui.kid.KidBaseInfoFragment;
import com.telterio.destagon_staff.ui.kid.KidInfoFragment;
import com.telterio.destagon_staff.ui.kid.ServicesFragment;
import com.telterio.destagon_staff.ui.login.ForgetPwdFragment;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.telterio.destagon_staff.ui.profile.ChangePwdFragment;
import com.telterio.destagon_staff.ui.profile.ModifyInfoFragment;
import com.telterio.destagon_staff.ui.profile.MoreInfoFragment;
import com.telterio.destagon_staff.ui.kid2.SelectKidFragment;
import com.telterio.destagon_staff.ui.settings.AboutFragment;
import com.telterio.destagon_staff.ui.settings.FeedbackFragment;
import com.telterio.destagon_staff.ui.week.WeekPlanFragment;
import com.tomatotown.app.teacher_phone.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildActivity extends FragmentActivity implements StateCallback {

    /**
     * The fragment last placed in the container; onBackPressed and onNewIntent inspect it.
     */
    private Fragment currentFragment;
    /**
     * Lists shared with the hosted fragments. They are created in onCreate only when a user is
     * found, and only after the first screen's transaction has been requested.
     */
    public List<long[]> userIdArrays;
    public List<long[]> groupIdArrays;
    public HashMap<Long, String> groupNames;



    /**
     * Maps a screen id to a new fragment. Any unmapped id, including the default 0 from an intent
     * without fragmentId, finishes the activity and returns null.
     */
    private Fragment createFragment(int fragId) {
        Fragment fragment = null;
        if (fragId == 101) {
            fragment = new MoreInfoFragment();
        } else if (fragId == 102) {
            fragment = new ModifyInfoFragment();
        } else if (fragId == 103) {
            fragment = new ChangePwdFragment();
        } else if (fragId == 201) {
            fragment = new ServicesFragment();
        } else if (fragId == 202) {
            fragment = new KidInfoFragment();
        } else if (fragId == 301) {
            fragment = new SelectKidFragment();
        } else if (fragId == 401) {
            fragment = new ApplyActivityFragment();
        } else if (fragId == 402) {
            fragment = new CreateActivityFragment();
        } else if (fragId == 501) {
            fragment = new WeekPlanFragment();
        } else if (fragId == 104) {
            fragment = new ForgetPwdFragment();
        } else if (fragId == 203) {
            fragment = new KidBaseInfoFragment();
        } else if (fragId == 601) {
            fragment = new ContactsFragment2();
        } else if (fragId == 602) {
            fragment = new NotificationListFragment();
        } else if (fragId == 603) {
            fragment = new NewFriendsFragment();
        } else if (fragId == 604) {
            fragment = new NotificationDetailFragment();
        } else if (fragId == 605) {
            fragment = new AddContactFragment();
        } else if (fragId == 606) {
            fragment = new ChatFragment();
        } else if (fragId == 607) {
            fragment = new ChatRoomInfoFragment();
        } else if (fragId == 608) {
            fragment = new UserDetailFragment2();
        } else if (fragId == 609) {
            fragment = new ContactsFragment();
        } else if (fragId == 610) {
            fragment = new GroupCheckFragment();
        } else if (fragId == 611) {
            fragment = new GroupDetailFragment();
        } else if (fragId == 612) {
            fragment = new UserDetailFragment();
        } else if (fragId == 613) {
            fragment = new ReleaseNotifyFragment();
        } else if (fragId == 614) {
            fragment = new SelectClassFragment();
        } else if (fragId == 106) {
            fragment = new AboutFragment();
        } else if (fragId == 105) {
            fragment = new FeedbackFragment();
        } else {
            finish();
        }
        return fragment;
    }

    /**
     * A missing groupId reads as 0 and is logged as a personal chat; any positive id is logged as
     * a class group chat.
     */
    private void sendChatEvent(Bundle arg) {
        if (arg.getLong("groupId") > 0) {
            MobclickAgent.onEvent(ChildActivity.this,"chat","聊天之班级群");
        } else {
            MobclickAgent.onEvent(ChildActivity.this,"chat","聊天之个人");
        }
    }

    /**
     * Replaces the container's fragment with the one for fragId. With clearStack, every back-stack
     * entry is popped and the new screen is not pushed. Otherwise isNext pushes the replacement so
     * back returns to the previous screen, while isNext false replaces it with no way back.
     */
    @Override
    public void onStateChanged(Bundle arg, int fragId, boolean isNext, boolean clearStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(fragId == 606){
        	sendChatEvent(arg);
        }
        currentFragment = createFragment(fragId);
        // An unmapped id has already finished the activity.
        if (currentFragment == null) {
            return;
        }
        if (arg != null) {
            currentFragment.setArguments(arg);
        }
        ft.replace(R.id.common_fragment, currentFragment);
        if (clearStack) {
            popAllBackStack();
        } else if (isNext) {
            ft.addToBackStack(null);
        }
        // Allows the commit even after the activity state has been saved, accepting that the
        // change may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Scans up to 100 running tasks and reports whether any of them has MainActivity as its base
     * activity.
     */
    private boolean isMainActivityRunning() {
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);

        for(ActivityManager.RunningTaskInfo taskInfo : taskList){
            if(taskInfo.baseActivity.getClassName().equals(MainActivity.class.getName())){
                return true;
            }
        }
        return false;
    }

    /**
     * The current fragment may consume the back press first; if it does not, the back stack is
     * popped. With an empty stack, the activity leaves normally when MainActivity is in some task;
     * otherwise it starts MainActivity and finishes, so the user lands on the main screen.
     */
    @Override
    public void onBackPressed() {
        boolean consumed = false;
        if (currentFragment instanceof BackListener) {
            consumed = ((BackListener) currentFragment).onBack();
        }
        if (!consumed) {    // the fragment is not handle the back event
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {   // there is nothing in the back-stack
                if(isMainActivityRunning()){
                    super.onBackPressed();
                } else{
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {    // on back, to switch to last page
                super.onBackPressed();
            }
        }
    }

    private void popAllBackStack() {
        // The count is read once because each popBackStack call only queues one pop, so three
        // entries mean three queued pops.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Without a logged-in user the activity hands over to LoginActivity and finishes before
     * setting any content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginCache.getCurrentUser(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_child);
            Intent intent = getIntent();
            Bundle arg = intent.getBundleExtra("arg");
            // The first screen comes from the intent's fragmentId and arg extras, and it is
            // neither pushed nor allowed to clear the stack.
            int fragId = intent.getIntExtra("fragmentId", 0);
            onStateChanged(arg, fragId, false, false);
            userIdArrays = new ArrayList<long[]>();
            groupIdArrays = new ArrayList<long[]>();
            groupNames = new HashMap<Long, String>();
        }
    }

    /**
     * Every new intent opens the chat screen with its arg bundle. An open chat is replaced in
     * place, while any other screen is pushed so back returns to it; a logged-out user just
     * finishes this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (LoginCache.getCurrentUser(this) == null) {
            finish();
        } else{
            Bundle arg = intent.getBundleExtra("arg");
            if (currentFragment instanceof ChatFragment) {
                onStateChanged(arg, 606, false, false);
            } else {
                onStateChanged(arg, 606, true, false);
            }
        }
    }

    /**
     * Pause and resume are reported to the analytics agent so it can track sessions for this
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
