/*
 * Changes the logged-in teacher's phone number from the profile. A password dialog must accept the
 * current password before the code page opens. The new number is verified with the code the page
 * received, and the result is checked both in LoginCache and by logging in to the server with the
 * new number.
 */
package com.telterio.destagon_staff.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.ProfileTest;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    /**
     * Types into the dialog's password field and presses its ensure button.
     */
    private static void checkPassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.dialog_pwd)).setText(password);
        dialog.findViewById(R.id.dialog_ensure).performClick();
    }

    @Test
    public void phoneChangesAfterThePasswordCheckAndACode() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        MainActivity main = ProfileTest.openProfile();
        main.findViewById(R.id.change_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong password fills the dialog's error text asynchronously and leaves the dialog
        // showing.
        checkPassword(dialog, "654321");
        TextView error = (TextView) dialog.findViewById(R.id.dialog_error);
        TestSupport.waitUntil(() -> error.getText().length() > 0);
        assertEquals(main.getString(R.string.account_pwd_input_error), error.getText().toString());
        assertTrue(dialog.isShowing());

        // The right password closes the dialog and starts a ChildActivity whose common fragment is
        // ForgetPwdFragment.
        checkPassword(dialog, TestSupport.PASSWORD);
        TestSupport.waitUntil(() -> !dialog.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        ChildActivity child = Robolectric.buildActivity(ChildActivity.class, page).setup().get();
        ForgetPwdFragment forget = (ForgetPwdFragment) child.getSupportFragmentManager()
                .findFragmentById(R.id.common_fragment);
        forget.phoneEdit.setText("13800000099");
        forget.getCodeButton.performClick();
        // verCode is set once the code request answers, and the test types it back into the code
        // field.
        TestSupport.waitUntil(() -> forget.verCode != null);
        ((EditText) forget.getView().findViewById(R.id.verification_code)).setText(forget.verCode);
        forget.getView().findViewById(R.id.common_title_right_text).performClick();
        TestSupport.waitUntil(() -> child.getString(R.string.phone_modify_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The cache holds the new number, and a server login with that number and the same
        // password returns user 1001.
        assertEquals("13800000099", LoginCache.getCurrentUser(child).phoneNumber);
        assertEquals(1001, ProfileTest.serverUser("13800000099", TestSupport.PASSWORD).id);
    }
}
