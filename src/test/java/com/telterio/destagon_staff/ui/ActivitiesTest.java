/*
 * Runs the activity tab against the local test server. setUp logs a teacher in, opens MainActivity
 * on that tab and waits for its one seeded activity. Each page MainActivity opens is built as a
 * ChildActivity from its next started intent while main is paused. When the page finishes, its
 * result code is checked and main is resumed so it reloads its list. Rows on screen are then
 * compared with what EnrollService reads back from the server and with the logged-in user's cached
 * groups.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.net.ZResult;
import com.ag.request.EnrollService;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.Group;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.contacts.GroupDetailFragment;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** From the activity tab: list, create, finish and cancel activities and temporary classes. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * Kept so main can be paused and resumed around each child page.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The page opened most recently by child(); back() waits on it.
     */
    private ChildActivity child;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_activity).performClick();
        // The wait covers the tab switch, the fragment's view and the first load, which holds one
        // activity.
        TestSupport.waitUntil(() -> main.currentFragment instanceof NotifyFragment
                && main.currentFragment.getView() != null && list().getCount() == 1);
    }

    private ListView list() {
        ListView list = (ListView) main.currentFragment.getView().findViewById(R.id.list);
        // A ListView creates row views only during layout. So the list is measured and laid out at
        // 480 by 1600 before getChildAt, and every call repeats this so the rows follow the
        // current data.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private String row(int i) {
        return ((TextView) list().getChildAt(i).findViewById(R.id.name)).getText().toString();
    }

    /** Builds the page MainActivity asked for, with main paused behind it. */
    private Fragment child() {
        // Main is paused first, as in a real launch, and stays paused until back() resumes it.
        controller.pause();
        child = Robolectric.buildActivity(ChildActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return child.getSupportFragmentManager().findFragmentById(R.id.common_fragment);
    }

    /** Waits until the page closes, hands its result to main and brings main back. */
    private void back(int resultCode) throws Exception {
        TestSupport.waitUntil(() -> child.isFinishing());
        // The code is read once the page is finishing: creating and cancelling give 200 here, and
        // finishing an activity gives 0.
        assertEquals(resultCode, shadowOf(child).getResultCode());
        // Resuming main and then idling lets it reload its list before the next check.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void create(int menuItem, String name, String des) throws Exception {
        // The title image opens a menu. The item chosen, create_activity or create_class, decides
        // which kind of page opens.
        main.findViewById(R.id.common_title_right_image).performClick();
        main.findViewById(menuItem).performClick();
        View page = child().getView();
        ((EditText) page.findViewById(R.id.activity_title)).setText(name);
        ((EditText) page.findViewById(R.id.activity_des)).setText(des);
        // This only submits; the caller checks through back() whether the page closed.
        page.findViewById(R.id.common_title_right_text).performClick();
    }

    private List<EnrollInfo> serverList() throws Exception {
        final ZResult<List<EnrollInfo>>[] reply = new ZResult[1];
        // Reads the list back from the server with the arguments passed as they are; the callback
        // fills the one-slot reply array.
        EnrollService.getEnrollInfos(main, 1, 1001, 0L, r -> reply[0] = r);
        TestSupport.waitUntil(() -> reply[0] != null);
        return reply[0].t;
    }

    private void confirm() {
        // Presses OK on the newest alert dialog, which the finish and cancel buttons open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void activitiesAndTemporaryClassesAreListedAndCreated() throws Exception {
        assertEquals("Spring Outing", row(0));
        main.findViewById(R.id.temp_class).performClick();
        // The temporary-class filter starts empty, while the activity filter shows the seeded row.
        assertEquals(0, list().getCount());

        create(R.id.create_activity, "Zoo visit", "short");
        // A short description is refused with a toast and the page stays open. After a longer one,
        // saving closes the page with 200.
        assertEquals(main.getString(R.string.na_commit_failed_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(child.isFinishing());
        ((EditText) child.findViewById(R.id.activity_des)).setText("We go to the zoo on Monday");
        child.findViewById(R.id.common_title_right_text).performClick();
        back(200);
        create(R.id.create_class, "Art club", "Painting after school");
        back(200);

        // One new item is a temporary class and one an activity. The class filter shows Art club,
        // and the activity filter shows the seed plus Zoo visit. The server holds all three, with
        // group types 2 and 0 for the new entries, and the teacher's cached groups gain Art club.
        assertEquals(1, list().getCount());
        assertEquals("Art club", row(0));
        main.findViewById(R.id.activity).performClick();
        assertEquals(2, list().getCount());
        assertEquals("Zoo visit", row(1));
        List<EnrollInfo> stored = serverList();
        assertEquals(3, stored.size());
        assertEquals(2, stored.get(1).group.type);
        assertEquals(0, stored.get(2).group.type);
        boolean joined = false;
        for (Group g : LoginCache.getCurrentUser(main).groupList) {
            joined |= g.name.equals("Art club");
        }
        assertTrue(joined);
    }

    @Test
    public void activityIsFinishedThenCancelledAndItsMembersOpened() throws Exception {
        // Finishing the seeded activity returns 0. Afterwards the server status is 2 and the row's
        // label reads na_current_activity.
        list().getChildAt(0).performClick();
        child().getView().findViewById(R.id.finish_apply).performClick();
        confirm();
        back(0);
        assertEquals(2, serverList().get(0).status);
        assertEquals(main.getString(R.string.na_current_activity),
                ((TextView) list().getChildAt(0).findViewById(R.id.activity_name)).getText());

        list().getChildAt(0).performClick();
        View page = child().getView();
        // A finished activity hides its finish button. The title button swaps GroupDetailFragment
        // into the same ChildActivity, and onBackPressed returns to the detail page.
        assertEquals(View.GONE, page.findViewById(R.id.finish_apply).getVisibility());
        page.findViewById(R.id.common_title_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.getSupportFragmentManager().findFragmentById(R.id.common_fragment)
                instanceof GroupDetailFragment);
        child.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling closes the page with 200, empties both the list and the server, and drops
        // group 201 from the cached user groups.
        child.findViewById(R.id.cancel_activity).performClick();
        confirm();
        back(200);
        TestSupport.waitUntil(() -> list().getCount() == 0);
        assertEquals(0, serverList().size());
        for (Group g : LoginCache.getCurrentUser(main).groupList) {
            assertFalse(g.id == 201);
        }
    }
}
