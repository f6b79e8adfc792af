/*
 * Checks the teacher profile tab against the stub server: the shown name and phone, logging out,
 * picking, cropping and uploading an avatar, and the update dialog shown on start in its required
 * and optional forms. Each test starts with the server up and a teacher logged in from setUp.
 * openProfile and openPage are static and need no instance, while click works on the main field
 * each test assigns. Pages opened from the profile are built from the intent MainActivity records,
 * because Robolectric only records started activities and does not launch them.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.net.ZResult;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.contants.AppConstants;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.telterio.destagon_staff.ui.teacher.ClipActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Kept so a test can set the version the server offers before MainActivity starts.
     */
    private ReplacementServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
    }

    /** Starts the app's main screen and opens the profile tab. */
    public static MainActivity openProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        idle();
        return main;
    }

    /** Taps a row of the profile and starts the page it asks for. */
    public static ChildActivity openPage(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        idle();
        // The next started intent must exist; it becomes ChildActivity's launching intent, so the
        // page gets the extras the row put in.
        return Robolectric.buildActivity(ChildActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view of the current main activity and runs queued main-looper work so the tap's
     * effects can be asserted.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** The teacher as the server now has it, through a fresh login. */
    public static User serverUser(String phone, String password) throws Exception {
        // One-element array so the callback lambda can store the reply; waitUntil below polls
        // until it arrives.
        final ZResult<User>[] reply = new ZResult[1];
        UserApi.login(RuntimeEnvironment.getApplication(), phone, "test-device", password,
                r -> reply[0] = r);
        TestSupport.waitUntil(() -> reply[0] != null);
        return reply[0].t;
    }

    @Test
    public void profileShowsTheTeacherAndLogOutReturnsToLogin() throws Exception {
        main = openProfile();
        User user = LoginCache.getCurrentUser(main);
        assertEquals(user.name, ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(TestSupport.PHONE, ((TextView) main.findViewById(R.id.change_phone)
                .findViewById(R.id.common_item_content)).getText().toString());

        // Logging out starts login and finishes main, and also clears the cached user, empties the
        // named preferences file and stops a service.
        click(R.id.logout);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(LoginCache.getCurrentUser(main));
        assertTrue(main.getSharedPreferences("easemob", 0).getAll().isEmpty());
        assertTrue(shadowOf(main.getApplication()).getNextStoppedService() != null);
    }

    @Test
    public void avatarIsCroppedUploadedAndSaved() throws Exception {
        main = openProfile();
        click(R.id.avatar);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 400 by 300 PNG is written to the cache directory and returned as the pick result, so
        // the crop step gets a real file path.
        File picture = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the pick result; the activity answers by starting the crop page with the file's
        // path as an extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(picture.getPath(), crop.getStringExtra("avatar_path"));

        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
        // Tapping the title's right text confirms the crop and sets RESULT_OK.
        clip.findViewById(R.id.common_title_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Robolectric does not pass the crop result back on its own, so it is handed to main here,
        // with no data.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // Polls until the success toast appears; only then are the cache and the server compared.
        TestSupport.waitUntil(() -> main.getString(R.string.change_success).equals(ShadowToast.getTextOfLatestToast()));
        String avatar = LoginCache.getCurrentUser(main).avatar;
        assertTrue(avatar != null && !avatar.isEmpty());
        // A fresh login reads the avatar back from the server, so this checks it was saved there
        // and not only cached.
        assertEquals(avatar, serverUser(TestSupport.PHONE, TestSupport.PASSWORD).avatar);
    }

    @Test
    public void startOffersARequiredUpdateThatDownloadsAndBackLeaves() throws Exception {
        // Offers version 99 with a 3000-byte payload; with the extra 1 the dialog hides its cancel
        // button, unlike the optional case below.
        server.setVersion(99, "新版本说明", new byte[3000], 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the dialog carrying the update message exists, since the version check
        // answers later.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_ensure).performClick();
        // Confirming a required update keeps the dialog up while the download runs.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File apk = new File(main.getExternalCacheDir(), "destagon.apk");
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // The download ends with the completed notification (no longer ongoing) and the installer.
        TestSupport.waitUntil(() -> {
            Notification shown = shadowOf(nm).getNotification(AppConstants.FILE_DOWNLOAD_DIALOG);
            return shown != null && (shown.flags & Notification.FLAG_ONGOING_EVENT) == 0;
        });
        // The saved file's length matches the 3000-byte payload, and the next started intent
        // points at that file.
        assertEquals(3000, apk.length());
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());

        // Back on a required update closes the dialog and finishes the main activity; in the
        // optional case it only closes the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOptionalUpdateIsDismissedByBack() throws Exception {
        server.setVersion(99, "可选更新", new byte[10]);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
