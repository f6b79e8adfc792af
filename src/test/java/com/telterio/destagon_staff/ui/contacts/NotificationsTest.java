/*
 * Tests the notification list opened from the main screen's notifications tab, without
 * ChatTestBase. Setup saves three notifications, one without title or content, clicks the tab and
 * builds ChildActivity from the very intent that started, so a result can later be sent back to
 * the main activity through that same intent. Rows run in reverse save order, so row 0 is the
 * untitled notification and row 2 the first one saved. The tests open a notification, follow one
 * of type 1 that closes the list with result 300, check that a recycled row is fully refilled, and
 * publish a class notification once its fields are filled.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.db.dao.NotificationMsgTable;
import com.ag.server.kg.model.NotificationMsg;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.NotifyFragment;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private MainActivity main;
    /**
     * Kept so the child's result can be delivered to main against the request that started it.
     */
    private Intent opened;
    private ChildActivity child;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        NotificationMsgTable table = new NotificationMsgTable(RuntimeEnvironment.getApplication());
        table.save(message(1, "Parents' meeting", 0));
        table.save(message(2, "Zoo visit", 1));
        // A null title also gives null content in message(), making this the empty row.
        table.save(message(3, null, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_notifications).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        // Built from the started intent so the child gets the same extras as on a device.
        child = Robolectric.buildActivity(ChildActivity.class, opened).setup().get();
    }

    private static NotificationMsg message(long id, String title, int type) {
        NotificationMsg m = new NotificationMsg();
        m.id = id;
        m.title = title;
        m.content = title == null ? null : title + " soon";
        m.createTime = System.currentTimeMillis();
        m.notificationType = type;
        return m;
    }

    private Fragment page() {
        return child.getSupportFragmentManager().findFragmentById(R.id.common_fragment);
    }

    private ListView list() {
        ListView list = (ListView) page().getView().findViewById(R.id.listview);
        // A ListView has no child views until it is measured and laid out; the 480×1600 area
        // leaves room for every row, so getChildAt finds each one.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void notificationIsOpenedAndEnrolmentLeadsToActivities() throws Exception {
        assertEquals(3, list().getAdapter().getCount());
        // Row 2 opens the detail page of the first saved notification, as its content shows.
        list().performItemClick(list().getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof NotificationDetailFragment);
        assertEquals("Parents' meeting soon", text(R.id.content));

        child.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the type 1 notification, which finishes the child with result 300 instead of
        // opening a detail page.
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertTrue(child.isFinishing());
        assertEquals(300, shadowOf(child).getResultCode());
        // Sending result 300 back to main makes it switch its main fragment to NotifyFragment.
        shadowOf(main).receiveResult(opened, 300, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof NotifyFragment);
    }

    /**
     * Reuses the untitled row's view for the titled row and back again: the title must become
     * visible again, and the content must be cleared rather than keep "Zoo visit soon".
     */
    @Test
    public void aRecycledRowShowsItsOwnTitleAndContent() {
        View untitled = list().getAdapter().getView(0, null, list());
        View reused = list().getAdapter().getView(1, untitled, list());
        TextView title = (TextView) reused.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Zoo visit", title.getText().toString());
        View again = list().getAdapter().getView(0, reused, list());
        assertEquals("", ((TextView) again.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void classNotificationIsPublishedButNotEmpty() throws Exception {
        page().getView().findViewById(R.id.common_title_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof ReleaseNotifyFragment);
        // A second press on the publish page with both fields empty only shows the failure toast
        // and stays on the page.
        page().getView().findViewById(R.id.common_title_right_text).performClick();
        assertEquals(child.getString(R.string.na_commit_failed_null), ShadowToast.getTextOfLatestToast());

        ((EditText) page().getView().findViewById(R.id.notify_name)).setText("Sports day");
        ((EditText) page().getView().findViewById(R.id.notify_des)).setText("Sports day is next Friday");
        page().getView().findViewById(R.id.common_title_right_text).performClick();
        // Publishing completes asynchronously and returns to the list, where the new notification
        // comes first and is addressed to receiver 101.
        TestSupport.waitUntil(() -> page() instanceof NotificationListFragment);
        assertEquals(child.getString(R.string.wk_release_success), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Sports day", ((TextView) list().getChildAt(0).findViewById(R.id.title)).getText());
        assertEquals(101, ((NotificationMsg) list().getAdapter().getItem(0)).receiverId);
    }
}
