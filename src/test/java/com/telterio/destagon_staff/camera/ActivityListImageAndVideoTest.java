/*
 * Drives the image and video picker under Robolectric from each of its entry points: the share
 * tab, a chat fragment's image and video launchers, and intents that carry a "model" extra.
 * Helpers put rows into the fake media store, build the picker from the launch intent, let its
 * main-looper work run, and tap grid cells by building them straight from the adapter. Each test
 * follows the picker's result back to its caller and checks the -1001 result code, the "image_url"
 * extra and, where it is set, "ShareType". No camera or recorder app runs, so their results are
 * fed in by hand through receiveResult or onActivityResult.
 */
package com.telterio.destagon_staff.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.mediarecord.VideoShootActivity;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.ShareFragment;
import com.telterio.destagon_staff.ui.friendscircle.CreateTopicActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityListImageAndVideoTest {

    /** Adds an item to the device's gallery (its media store); returns the path it is given. */
    private static String gallery(Uri table, String name, String mime, long size) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, size);
        // DURATION is written for pictures too; the video test expects the picked clip to report
        // 5000.
        values.put(MediaStore.Video.VideoColumns.DURATION, 5000);
        // The query uses the inserted row's own uri and reads its "_data" column, which holds the
        // file path the media store gave the row; callers compare that path with the one inside
        // the returned VideoInfo.
        Cursor row = resolver.query(resolver.insert(table, values), new String[] {"_data"}, null, null, null);
        // moveToFirst must come before getString, because a fresh cursor sits before its first
        // row.
        row.moveToFirst();
        return row.getString(0);
    }

    /**
     * Every picture row claims image/png and a size of 100, whatever its name says; only the
     * preview test writes real bytes at the returned path.
     */
    private static String picture(String name) {
        return gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/png", 100);
    }

    /**
     * Video rows all share one name and differ only in size, and maxVideoSize + 1 is enough to
     * draw the refusal dialog.
     */
    private static String video(long size) {
        return gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", size);
    }

    /** The intent a chat screen's launcher starts the picker with, and its request code. */
    private static IntentForResult launchedFromChat(boolean video) {
        // A plain FragmentActivity hosts the chat fragment. executePendingTransactions attaches
        // the fragment at once, because a fragment must be attached before it can start an
        // activity for a result.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment chat = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(chat, "chat").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        if (video) {
            ActivityListImageAndVideo.launchVideoPicker(chat);
        } else {
            ActivityListImageAndVideo.launchImagePicker(chat);
        }
        // The fragment's request goes through its host, so the launch is recorded on the host's
        // shadow.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private static ActivityListImageAndVideo open(Intent intent) {
        ActivityListImageAndVideo picker = Robolectric.buildActivity(ActivityListImageAndVideo.class, intent)
                .setup().get();
        // Advancing the main looper by 500 ms runs the work the picker posts or delays at start
        // before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return picker;
    }

    /**
     * The grid is never laid out, so it has no child views. The cell is built from the adapter and
     * passed to performItemClick, with its position used as both position and id.
     */
    private static void tap(Activity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void twoPicturesPickedForSharingAreReturned() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pictures go into the store before the share tab launches the picker, so a, b and c
        // sit at positions 3, 2 and 1. Tapping 1 and 3 picks c and a, which the button shows as 2
        // of its cap of 9.
        String a = picture("a.jpg"), b = picture("b.jpg"), c = picture("c.jpg");
        main.findViewById(R.id.tab_share).performClick();
        IntentForResult launch = shadowOf(main).getNextStartedActivityForResult();
        ActivityListImageAndVideo picker = open(launch.intent);
        tap(picker, 1);
        tap(picker, 3);
        TextView done = (TextView) picker.findViewById(R.id.common_title_right_text);
        assertEquals("完成(2/9)", done.getText().toString());

        done.performClick();
        // ShareType reads 1 for this picture pick and 2 for the recorded video further down.
        assertEquals(-1001, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1, result.getIntExtra("ShareType", 0));
        // The newest is shown first.
        assertEquals(Arrays.asList(new VideoInfo(c), new VideoInfo(a)), result.getSerializableExtra("image_url"));

        // After the result is handed back and the main looper runs, ShareFragment must fill the
        // main container with both pictures in its grid.
        shadowOf(main).receiveResult(launch.intent, -1001, result);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment share = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(share instanceof ShareFragment);
        assertEquals(2, ((GridView) share.getView().findViewById(R.id.gridGallery)).getAdapter().getCount());
    }

    @Test
    public void videoPickedForAChatIsReturnedAndAnOversizedOneRefused() {
        IntentForResult launch = launchedFromChat(true);
        // A request started from a fragment reaches the host with the fragment's index in the
        // upper 16 bits, so only the low 16 bits are compared with 1003.
        assertEquals(1003, launch.requestCode & 0xffff);
        // The oversized clip is inserted first and the small one second. As the taps show,
        // position 1 holds the oversized clip and position 2 the small one.
        video(VideoShootActivity.maxVideoSize + 1);
        String small = video(300000);
        ActivityListImageAndVideo picker = open(launch.intent);

        tap(picker, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.send_video_beyond_max), shadowOf(dialog).getMessage().toString());
        // The oversize dialog shows only its positive button, and pressing it leaves the picker
        // open with no result.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());

        // Picking the allowed clip asks to confirm the share. Accepting returns a single
        // VideoInfo, not a list, carrying the store path and the 5000 duration set in gallery.
        tap(picker, 2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.share_video), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1001, shadowOf(picker).getResultCode());
        VideoInfo video = (VideoInfo) shadowOf(picker).getResultIntent().getSerializableExtra("image_url");
        assertEquals(small, video.filePath);
        assertEquals(5000, video.duration);
    }

    @Test
    public void pictureIsPreviewedAndConfirmedForAChat() throws Exception {
        IntentForResult launch = launchedFromChat(false);
        assertEquals(1001, launch.requestCode & 0xffff);
        String path = picture("p.png");
        // The preview decodes the file at the store path, so a real 8 by 8 PNG is written there,
        // with its folder created first.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityListImageAndVideo picker = open(launch.intent);
        tap(picker, 1);

        IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        // The picker itself starts the preview, not a fragment, so 1001 is compared without
        // masking.
        assertEquals(1001, preview.requestCode);
        ActivityImageShowCircle show = Robolectric.buildActivity(ActivityImageShowCircle.class, preview.intent)
                .setup().get();
        // The pager builds its page after idle. waitUntil then polls until the page's ImageView
        // turns to MATRIX scale, and the drawable must be set by that point.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView page = (ImageView) ((ViewPager) show.findViewById(R.id.pager)).getChildAt(0)
                .findViewById(R.id.imageView);
        // The zoom is attached once the picture has loaded.
        TestSupport.waitUntil(() -> page.getScaleType() == ImageView.ScaleType.MATRIX);
        assertTrue(page.getDrawable() != null);

        show.findViewById(R.id.common_title_right_text).performClick();
        // Confirming in the preview sets its result. Passing that code and intent to the picker by
        // hand makes the picker finish with the previewed path.
        shadowOf(picker).receiveResult(preview.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertEquals(-1001, shadowOf(picker).getResultCode());
        assertEquals(path, ((VideoInfo) shadowOf(picker).getResultIntent().getSerializableExtra("image_url")).filePath);
    }

    @Test
    public void recordedVideoIsReturned() {
        // With model 2, tile 0 opens VideoShootActivity with request code 4369 instead of picking
        // from the gallery.
        ActivityListImageAndVideo picker = open(new Intent().putExtra("model", 2));
        tap(picker, 0);
        IntentForResult shootLaunch = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(4369, shootLaunch.requestCode);

        VideoShootActivity shoot = Robolectric.buildActivity(VideoShootActivity.class, shootLaunch.intent).setup().get();
        // Two clicks on the record button make the shoot screen set result code 4369, which is
        // then handed to the picker.
        shoot.findViewById(R.id.btn_video_record).performClick();
        shoot.findViewById(R.id.btn_video_record).performClick();
        assertEquals(4369, shadowOf(shoot).getResultCode());
        shadowOf(picker).receiveResult(shootLaunch.intent, 4369, shadowOf(shoot).getResultIntent());

        assertEquals(-1001, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getIntExtra("ShareType", 0));
        String path = ((VideoInfo) result.getSerializableExtra("image_url")).filePath;
        // The returned path lies under the saved-video directory, so the recording is kept there
        // and not in the media store.
        assertTrue(path, path.startsWith(com.nostra13.universalimageloader.utils.StorageUtils.getSavedVideoDirectory(picker).getAbsolutePath()));
    }

    @Test
    public void aShotTakenWhileThePickerIsRebuiltIsReturned() throws Exception {
        // The controller is kept so the picker can be recreated; after recreate, controller.get()
        // returns the new instance.
        ActivityController<ActivityListImageAndVideo> controller = Robolectric.buildActivity(
                ActivityListImageAndVideo.class, new Intent().putExtra("model", 3)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // As in the capture-tile test below, the target SDK is raised to 30 so the capture takes
        // the newer SDKs' path.
        controller.get().getApplicationInfo().targetSdkVersion = 30;
        tap(controller.get(), 0);
        IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        File shot = new File(((android.net.Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file is created by hand, as the camera app would write it.
        assertTrue(shot.createNewFile());
        // Recreating destroys the instance that chose the output path. The assertion below shows
        // the new instance still returns that path, so the path outlives recreation.
        controller.recreate(); // while the camera app runs
        // onActivityResult is called directly on the new instance with a null data intent, which
        // is what a camera given EXTRA_OUTPUT may return.
        controller.get().onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals(-1001, shadowOf(controller.get()).getResultCode());
        assertEquals(shot.getPath(),
                ((VideoInfo) shadowOf(controller.get()).getResultIntent().getSerializableExtra("image_url")).filePath);
    }

    @Test
    public void captureTileAddsTheShotAndNinePicturesGoToANewTopic() throws Exception {
        for (int i = 0; i < 9; i++) {
            picture(i + ".jpg");
        }
        // Nine seeded pictures plus the shot make ten. With model 4, position 0 is the capture
        // tile.
        ActivityListImageAndVideo picker = open(new Intent().putExtra("model", 4));
        // The media store fake can't do the scan that a file:// capture output gets for apps that
        // target an SDK below 30, so the start takes the newer SDKs' way.
        picker.getApplicationInfo().targetSdkVersion = 30;
        tap(picker, 0);
        IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File shot = new File(((android.net.Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The capture output is a file in the chat picture directory.
        assertEquals(com.nostra13.universalimageloader.utils.StorageUtils.getChatPictureDirectory(picker), shot.getParentFile());
        assertTrue(shot.createNewFile());
        // After RESULT_OK the picker broadcasts the shot's file uri, which appears as the first
        // broadcast recorded. It also adds the shot, already picked, at position 1.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(shot), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(0).getData());

        // The auto-picked shot plus the eight taps on positions 2 to 9 reach 9 of 9. A tap on
        // position 10 then only raises the nine-picture toast and leaves the count alone.
        for (int position = 2; position <= 9; position++) {
            tap(picker, position);
        }
        TextView done = (TextView) picker.findViewById(R.id.common_title_right_text);
        assertEquals("完成(9/9)", done.getText().toString());
        tap(picker, 10);
        assertEquals(picker.getString(R.string.c_image_select_nine), ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", done.getText().toString());

        // The capture tile drawn in a recycled, marked cell shows no mark.
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // Position 1 is the picked shot, so its cell carries a visible mark before it is reused.
        View marked = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.select).getVisibility());
        View tile = grid.getAdapter().getView(0, marked, grid);
        assertEquals(View.GONE, tile.findViewById(R.id.select).getVisibility());

        // With nine picked under model 4, done starts CreateTopicActivity with all nine in
        // image_url instead of setting a result.
        done.performClick();
        Intent topic = shadowOf(picker).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(9, ((ArrayList<?>) topic.getSerializableExtra("image_url")).size());
    }
}
