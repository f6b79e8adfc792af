package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.net.ZResult;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.telterio.destagon_staff.ui.teacher.ClipActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ReplacementServer server;
    private MainActivity main;
    private ChangePasswordFragment profile;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).get();
        TestSupport.loginTeacher(main);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(new ChangePasswordFragment());
        idle();
        profile = (ChangePasswordFragment) main.currentFragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        profile.getView().findViewById(id).performClick();
        idle();
    }

    /** The teacher as the server now has it, through a fresh login. */
    static User serverUser(String phone, String password) throws Exception {
        final ZResult<User>[] reply = new ZResult[1];
        UserApi.login(org.robolectric.RuntimeEnvironment.getApplication(), phone, "test-device", password,
                r -> reply[0] = r);
        TestSupport.waitUntil(() -> reply[0] != null);
        return reply[0].t;
    }

    @Test
    public void profileShowsTheTeacherAndLogOutReturnsToLogin() throws Exception {
        User user = LoginCache.getCurrentUser(main);
        assertEquals(user.name, ((TextView) profile.getView().findViewById(R.id.name)).getText().toString());
        assertEquals(TestSupport.PHONE, ((TextView) profile.getView().findViewById(R.id.change_phone)
                .findViewById(R.id.common_item_content)).getText().toString());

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
        click(R.id.avatar);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(picture.getPath(), crop.getStringExtra("avatar_path"));

        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
        clip.findViewById(R.id.common_title_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> main.getString(R.string.change_success).equals(ShadowToast.getTextOfLatestToast()));
        String avatar = LoginCache.getCurrentUser(main).avatar;
        assertTrue(avatar != null && !avatar.isEmpty());
        assertEquals(avatar, serverUser(TestSupport.PHONE, TestSupport.PASSWORD).avatar);
    }

    @Test
    public void wrongPasswordKeepsThePhoneDialogOpen() throws Exception {
        click(R.id.change_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_pwd)).setText("654321");
        dialog.findViewById(R.id.dialog_ensure).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.dialog_error);
        TestSupport.waitUntil(() -> error.getText().length() > 0);
        assertEquals(main.getString(R.string.account_pwd_input_error), error.getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_pwd)).setText(TestSupport.PASSWORD);
        dialog.findViewById(R.id.dialog_ensure).performClick();
        TestSupport.waitUntil(() -> !dialog.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(104, page.getIntExtra("fragmentId", 0));
        assertEquals(1, page.getBundleExtra("arg").getInt("model"));
    }

    @Test
    public void startOffersARequiredUpdateThatDownloadsAndBackLeaves() throws Exception {
        server.setVersion(99, "新版本说明", new byte[3000], 1);
        com.ag.request.VersionApi.checkVersionUpdate(main, main.getPackageName(), "1", new VersionCheckCallback(main));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_ensure).performClick();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        File apk = new File(main.getExternalCacheDir(), "destagon.apk");
        android.app.NotificationManager nm = main.getSystemService(android.app.NotificationManager.class);
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(3000, apk.length());
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
        android.app.Notification done = shadowOf(nm).getNotification(
                com.telterio.destagon_staff.contants.AppConstants.FILE_DOWNLOAD_DIALOG);
        assertEquals(0, done.flags & android.app.Notification.FLAG_ONGOING_EVENT);

        dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
