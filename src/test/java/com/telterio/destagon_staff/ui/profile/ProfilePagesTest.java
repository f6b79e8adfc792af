/*
 * Edits the teacher's profile pages opened through ProfileTest: job title, gender, birth date and
 * password. Each save is awaited by its toast, then checked in LoginCache and by reading the user
 * back from the server. waitForToast clears the latest toast after matching, which lets several
 * saves in a row each wait for the same success text.
 */
package com.telterio.destagon_staff.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.ProfileTest;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        main = ProfileTest.openProfile();
    }

    /**
     * Without ShadowToast.reset the next wait for the same text would match the previous toast and
     * return early.
     */
    private static void waitForToast(int res) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(res);
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static void type(ChildActivity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void fieldGenderAndBirthDateAreSavedOnServerAndInCache() throws Exception {
        ChildActivity page = ProfileTest.openPage(main, R.id.duty);
        // The job-title page uses the common edit field and saves from the title's right text.
        type(page, R.id.common_edittext, "教研组长");
        page.findViewById(R.id.common_title_right_text).performClick();
        waitForToast(R.string.change_success);
        assertEquals("教研组长", LoginCache.getCurrentUser(page).jobTitle);

        page = ProfileTest.openPage(main, R.id.more_info);
        page.findViewById(R.id.sex).performClick();
        // The gender choices are the list inside the latest dialog's content view; choosing
        // position 1 shows "女" and stores gender 2.
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        choices.performItemClick(null, 1, 1);
        waitForToast(R.string.change_success);
        assertEquals("女", ((TextView) page.findViewById(R.id.sex).findViewById(R.id.common_item_content))
                .getText().toString());

        page.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 2 is March and the saved date is
        // 2010-03-02.
        picker.updateDate(2010, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.change_success);
        // The expected time is parsed in the default time zone, the same midnight the cache and
        // server must hold.
        long birth = new SimpleDateFormat("yyyy-MM-dd").parse("2010-03-02").getTime();

        User cached = LoginCache.getCurrentUser(page);
        assertEquals(2, cached.gender);
        assertEquals(birth, cached.birthDate);
        User stored = ProfileTest.serverUser(TestSupport.PHONE, TestSupport.PASSWORD);
        assertEquals("教研组长", stored.jobTitle);
        assertEquals(2, stored.gender);
        assertEquals(birth, stored.birthDate);

        main.findViewById(R.id.more_info).performClick(); // left while the save is on its way
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ChildActivity> left = Robolectric.buildActivity(ChildActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Choosing position 0 and then destroying the page before the save answers still ends with
        // the toast and gender 1 in the cache.
        left.get().findViewById(R.id.sex).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
                .performItemClick(null, 0, 0);
        left.pause().stop().destroy();
        waitForToast(R.string.change_success);
        assertEquals(1, LoginCache.getCurrentUser(main).gender);
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        ChildActivity page = ProfileTest.openPage(main, R.id.change_pwd);
        // The matching new passwords are refused while the old password is wrong. Retyping only
        // the old one succeeds, and then a server login with "abcdef" returns user 1001.
        type(page, R.id.old_pwd_edittext, "654321");
        type(page, R.id.new_pwd_edittext, "abcdef");
        type(page, R.id.affirm_new_pwd_edittext, "abcdef");
        page.findViewById(R.id.common_title_right_text).performClick();
        waitForToast(R.string.error_old_pwd);

        type(page, R.id.old_pwd_edittext, TestSupport.PASSWORD);
        page.findViewById(R.id.common_title_right_text).performClick();
        waitForToast(R.string.change_success);
        assertEquals(1001, ProfileTest.serverUser(TestSupport.PHONE, "abcdef").id);
    }
}
