/*
 * Robolectric tests for two pages opened from the teacher's profile screen. The first test checks
 * the feedback page: it must refuse a message with no text and accept a real one. The second test
 * checks the about page. It must first report that the app is up to date. After the replacement
 * server offers a newer build, it must show that build's notes in a dialog and download the
 * package. Each test starts logged in as a teacher with the profile open, and it polls toast,
 * dialog or notification state to wait for background work.
 */
package com.telterio.destagon_staff.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.EditText;

import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.contants.AppConstants;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.ProfileTest;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ReplacementServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is kept in a field so that a test can change what it offers, as the about
        // test does with setVersion.
        server = TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        main = ProfileTest.openProfile();
    }

    /**
     * Polls until the latest toast's text equals the given text exactly; earlier toasts are
     * ignored.
     */
    private static void waitForToast(String text) throws Exception {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackIsSentAndAShortOneRefused() throws Exception {
        ChildActivity page = ProfileTest.openPage(main, R.id.feedback);
        EditText content = (EditText) page.findViewById(R.id.fb_content_et);
        page.findViewById(R.id.common_title_right_text).performClick();
        // This is asserted at once, without waiting, so the refusal of the empty content must be
        // toasted before the click returns.
        assertEquals(page.getString(R.string.fb_commit_failed_too_short), ShadowToast.getTextOfLatestToast());

        content.setText("午睡室的窗帘需要更换了");
        page.findViewById(R.id.common_title_right_text).performClick();
        waitForToast("thank you for your feedback");
        // After a successful send, the input must be cleared.
        assertEquals("", content.getText().toString());
    }

    @Test
    public void aboutSaysUpToDateOrDownloadsTheNewVersion() throws Exception {
        ChildActivity page = ProfileTest.openPage(main, R.id.about);
        page.findViewById(R.id.update_version).performClick();
        // Before any newer version is set, the check must end in the up-to-date toast.
        waitForToast(page.getString(R.string.vp_now_new_version));

        // Offers version 2 with these notes and a 5000-byte package; the dialog message and the
        // saved file size below are checked against these values.
        server.setVersion(2, "修复了考勤问题", new byte[5000]);
        page.findViewById(R.id.update_version).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了考勤问题", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager nm = page.getSystemService(NotificationManager.class);
        // A notification under APK_UPDATE that is not flagged ongoing is taken as the end of the
        // download, while an ongoing one keeps the wait going.
        TestSupport.waitUntil(() -> {
            Notification shown = shadowOf(nm).getNotification(AppConstants.APK_UPDATE);
            return shown != null && (shown.flags & Notification.FLAG_ONGOING_EVENT) == 0;
        });
        assertEquals(5000, new File(page.getExternalCacheDir(), "destagon.apk").length());
    }
}
