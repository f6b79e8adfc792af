/*
 * Drives the teacher app's main screen under Robolectric against the stub server: every bottom tab
 * is tapped in turn and checked for the fragment it shows or the page it starts, then a login
 * broadcast is checked to send the user back to login. A second test checks that ChildActivity
 * closes when it is started without its page id. Started activities are read from the activity
 * shadow's queue, so each check consumes the intents recorded before it.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ag.common.action.ActionConstants;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.camera.ActivityListImageAndVideo;
import com.telterio.destagon_staff.ui.friendscircle.FriendsCircleFragment;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Pops the next started activity and returns its class name; the queue must hold one, since a
     * null intent fails on getComponent.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        TestSupport.server();
        // The first instance only gives loginTeacher a context; the second is built after login,
        // so it starts with a teacher signed in and opens on class attendance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginTeacher(main);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedService();
        assertTrue(main.currentFragment instanceof ClassAttendanceFragment);

        int[] tabs = { R.id.tab_home_contact, R.id.tab_activity, R.id.tab_plan, R.id.tab_recipe,
                R.id.tab_work, R.id.tab_circle, R.id.tab_me, R.id.tab_class };
        // Paired with tabs by index; plan and recipe both show WeekPlanFragment, so only the class
        // is checked for them.
        Class<?>[] screens = { HomeContactFragment.class, NotifyFragment.class, WeekPlanFragment.class,
                WeekPlanFragment.class, WorkFragment.class, FriendsCircleFragment.class,
                TeacherInfoFragment.class, ClassAttendanceFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the posted fragment work so currentFragment reflects the tab just tapped.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.currentFragment.getClass());
        }

        main.findViewById(R.id.tab_chats).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_list).getVisibility());

        main.findViewById(R.id.tab_contacts).performClick();
        Intent contacts = shadowOf(main).getNextStartedActivity();
        assertEquals(ChildActivity.class.getName(), contacts.getComponent().getClassName());
        // A missing extra reads as the default 0, so 601 proves the id was set.
        assertEquals(601, contacts.getIntExtra("fragmentId", 0));
        main.findViewById(R.id.tab_notifications).performClick();
        assertEquals(602, shadowOf(main).getNextStartedActivity().getIntExtra("fragmentId", 0));
        main.findViewById(R.id.tab_share).performClick();
        assertEquals(ActivityListImageAndVideo.class.getName(), started(main));
        // Drains any intents still queued so that started() below reads the one the broadcast
        // causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        main.sendBroadcast(new Intent(ActionConstants.loginPassed));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue("finishing", main.isFinishing());
    }

    @Test
    public void aPageStartedWithoutItsIdCloses() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        assertTrue(Robolectric.buildActivity(ChildActivity.class).setup().get().isFinishing());
    }
}
