/*
 * Posts a new friends-circle topic the way a user would. Pictures are put into the device gallery,
 * picked from the picker the circle's post button opens, and released with a text on
 * CreateTopicActivity. The test then pulls the circle (through CircleTest's helpers) to see
 * whether the topic arrived. gallery must run before pickFromCircle so that the picker has two
 * images, and pickFromCircle stores main and circle for showsOnTop to pull. Unreadable gallery
 * files cover the failed-upload path.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ag.common.media.DialogHelper;
import com.ag.server.kg.model.Topic;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;
import com.telterio.destagon_staff.camera.ActivityListImageAndVideo;
import com.telterio.destagon_staff.ui.MainActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicTest {
    /** Adds two pictures to the device's gallery, real ones or files that can't be read. */
    private static void gallery(boolean real) throws Exception {
        // Each picture is inserted into MediaStore, and the _data path of the new row says where
        // its file must live.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 1; i <= 2; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "p" + i + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                    new String[] {"_data"}, null, null, null);
            row.moveToFirst();
            File f = new File(row.getString(0));
            // The directory is made in both cases; with real false no file is written, so the path
            // exists in the gallery but cannot be read.
            f.getParentFile().mkdirs();
            if (real) ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        }
    }

    private MainActivity main;
    private FriendsCircleFragment circle;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
    }

    /** From the circle's post button: picks both gallery pictures. */
    private CreateTopicActivity pickFromCircle() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        circle = CircleTest.openCircle(main);
        circle.getView().findViewById(R.id.img_send).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        final ActivityListImageAndVideo picker = Robolectric.buildActivity(ActivityListImageAndVideo.class, pick).setup().get();
        // Half a second of main-looper time lets the picker load the gallery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // The grid shows one entry more than the two pictures, so the pictures are clicked at
        // positions 1 and 2.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.common_title_right_text).performClick();
        CreateTopicActivity page = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        return page;
    }

    /** Writes a text and releases. */
    private static CreateTopicActivity release(CreateTopicActivity page) {
        ((EditText) page.findViewById(R.id.ed_topic)).setText("Sports day");
        // Release sends the text and the picked pictures; callers wait on the page's state rather
        // than on this click.
        page.findViewById(R.id.tv_release).performClick();
        return page;
    }

    /** Picks both gallery pictures, writes a text and releases. */
    private CreateTopicActivity postFromCircle() throws Exception {
        return release(pickFromCircle());
    }

    @Test
    public void topicWithTwoPicturesIsPostedAndShowsOnTop() throws Exception {
        gallery(true);
        showsOnTop(postFromCircle());
    }

    /** The release succeeds and the topic, with both pictures, is on top of the pulled circle. */
    private void showsOnTop(final CreateTopicActivity page) throws Exception {
        // A successful release finishes the page, shows its toast, and starts MainActivity.
        TestSupport.waitUntil(() -> page.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        CircleTest.pull(circle);
        // After the pull, the circle holds the two seeded topics plus the new one on top, carrying
        // both pictures.
        TestSupport.waitUntil(() -> circle.adapter.getCount() == 3 && circle.adapter.loadState == 0x1111);
        Topic top = circle.adapter.getTopic(0);
        assertEquals("Sports day", top.getContent());
        assertEquals(2, top.getPictureList().size());
    }

    @Test
    public void aPickedPictureIsPreviewedBeforePosting() throws Exception {
        gallery(true);
        CreateTopicActivity page = pickFromCircle();
        ((GridView) page.findViewById(R.id.gridview_video)).performItemClick(null, 0, 0);
        // The picked picture's preview shows width 64, the width of the gallery image written in
        // gallery(true).
        ActivityImageShowCircle preview = Robolectric.buildActivity(ActivityImageShowCircle.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> CircleTest.shownWidth((ImageView) preview.findViewById(R.id.imageView)) == 64);
        // Backing out of the preview leaves the page open, so the same page can still be released.
        preview.onBackPressed();
        showsOnTop(release(page)); // the preview left the picked paths as they were
    }

    @Test
    public void startedWithoutPicturesThePageOpensEmpty() {
        // Built with an empty intent, the page stays open instead of finishing.
        assertFalse(Robolectric.buildActivity(CreateTopicActivity.class).setup().get().isFinishing());
    }

    @Test
    public void picturesThatCannotBeUploadedPostNothing() throws Exception {
        gallery(false);
        final CreateTopicActivity page = postFromCircle();
        // When the upload fails, the release button is enabled again. The page stays open, the
        // loading dialog is gone, and the circle still has only its two seeded topics.
        TestSupport.waitUntil(() -> page.releaseView.isEnabled());
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(DialogHelper.isLoading());
        CircleTest.pull(circle);
        TestSupport.waitUntil(() -> circle.adapter.loadState == 0x1111);
        assertEquals(2, circle.adapter.getCount());
    }
}
