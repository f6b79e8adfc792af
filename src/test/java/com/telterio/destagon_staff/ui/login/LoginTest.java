/*
 * Covers LoginActivity's start routing, phone and password login, refusals, and the
 * forgotten-password reset against the test server. Each test starts with no cached login. page()
 * always returns whichever fragment currently sits in common_fragment, so type and login act on
 * the page the flow has reached. Successful logins are judged by the MainActivity start and by
 * what LoginCache holds.
 */
package com.telterio.destagon_staff.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ag.cache.LoginCache;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.MainActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ReplacementServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clearing the cache before the activity is built is what makes it show the login page.
        LoginCache.clearLoginInfo(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The fragment changes as the flow moves on, so it is looked up again on each call rather than
     * stored.
     */
    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.common_fragment);
    }

    private void type(int id, String text) {
        ((EditText) page().getView().findViewById(id)).setText(text);
    }

    private void login(String phone, String password) {
        type(R.id.account, phone);
        type(R.id.pwd, password);
        page().getView().findViewById(R.id.entry).performClick();
    }

    @Test
    public void startShowsLoginForANewUserAndMainForACachedOne() throws Exception {
        assertTrue(page() instanceof LoginFragment);
        // A user who is not cached gets no activity started from the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a cached login, a new LoginActivity starts MainActivity and finishes.
        TestSupport.loginTeacher(activity);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void teacherLogsInAndIsCached() throws Exception {
        login(TestSupport.PHONE, TestSupport.PASSWORD);
        // peek waits without taking the intent, so the following get still finds it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The cached login holds user 1001 with group 101 selected.
        assertEquals(1001, LoginCache.getCurrentUserId(activity));
        assertEquals(101, LoginCache.getCurrentUser(activity).selectGroupId);
    }

    @Test
    public void wrongPasswordAndEmptyPhoneAreRefused() throws Exception {
        login(TestSupport.PHONE, "654321");
        // A wrong password shows the toast and caches no user.
        TestSupport.waitUntil(() -> activity.getString(R.string.error_user_login_incorrect)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(LoginCache.getCurrentUser(activity));

        // With the server stopped, the empty-phone toast asserted at once shows the check happens
        // before any request.
        server.stop();
        login("", TestSupport.PASSWORD);
        assertEquals(activity.getString(R.string.z_hint_input_phone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        page().getView().findViewById(R.id.forgetpwd).performClick();
        // Idling the main looper completes the fragment switch before page() is cast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ForgetPwdFragment forget = (ForgetPwdFragment) page();
        type(R.id.phone_number, TestSupport.PHONE);
        forget.getView().findViewById(R.id.get_ver_code).performClick();
        TestSupport.waitUntil(() -> forget.verCode != null);
        type(R.id.verification_code, forget.verCode);
        // Confirming the code replaces the page with NewPwdFragment; matching new passwords return
        // to LoginFragment.
        forget.getView().findViewById(R.id.common_title_right_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NewPwdFragment newPwd = (NewPwdFragment) page();
        type(R.id.new_pwd, "abcdef");
        type(R.id.affirm_new_pwd, "abcdef");
        newPwd.getView().findViewById(R.id.common_title_right_text).performClick();
        TestSupport.waitUntil(() -> page() instanceof LoginFragment);

        // Only the new password is used afterwards, so a cached user proves the reset took effect.
        login(TestSupport.PHONE, "abcdef");
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(LoginCache.getCurrentUser(activity));
    }
}
