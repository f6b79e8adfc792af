/*
 * Browses the week plan and recipe tabs of the main screen, which both show WeekPlanFragment, and
 * publishes next week's plan through ChildActivity. Day contents are read from the seven day
 * fields of the current fragment's view, and the shown week range is compared with
 * DateUtils.getWeekRangeText for a time in that week. The stub server holds a plan and a recipe
 * for this week. Other weeks are filled through the API or by publishing, then reached by the
 * arrows or the date picker.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.request.WeekContentApi;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeekViewerTest {
    /**
     * Milliseconds in seven days, 604800000, used to step from now into the previous or next week.
     */
    private static final long WEEK = 7 * 86400000L;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WeekPlanFragment open(int tab) throws Exception {
        main.findViewById(tab).performClick();
        // Done once the fragment is current and day 1 has text, that is, once the week has loaded;
        // it relies on that week having content.
        TestSupport.waitUntil(() -> main.currentFragment instanceof WeekPlanFragment && day(1).length() > 0);
        return (WeekPlanFragment) main.currentFragment;
    }

    private View view(int id) {
        return main.currentFragment.getView().findViewById(id);
    }

    private String day(int i) {
        int[] ids = { R.id.week_content_1, R.id.week_content_2, R.id.week_content_3, R.id.week_content_4,
                R.id.week_content_5, R.id.week_content_6, R.id.week_content_7 };
        View v = main.currentFragment.getView();
        // i runs from 1 to 7; an empty string before the view exists lets waits poll while the
        // fragment is still being made.
        return v == null ? "" : ((EditText) v.findViewById(ids[i - 1])).getText().toString();
    }

    private String range() {
        return ((TextView) view(R.id.date)).getText().toString();
    }

    @Test
    public void weekPlanAndRecipeAreShownAndWeeksBrowsed() throws Exception {
        open(R.id.tab_recipe);
        assertEquals("Milk and bread", day(1));
        assertEquals("Yoghurt and fruit", day(7));

        open(R.id.tab_plan);
        assertEquals("Painting", day(1));
        String thisWeek = range();
        view(R.id.left_time).performClick();
        // Last week has no plan, so the fields empty and a toast says none was made.
        TestSupport.waitUntil(() -> day(1).isEmpty());
        assertEquals(main.getString(R.string.wk_not_create_plan), ShadowToast.getTextOfLatestToast());
        assertEquals(DateUtils.getWeekRangeText(System.currentTimeMillis() - WEEK, main), range());
        view(R.id.right_time).performClick();
        TestSupport.waitUntil(() -> "Painting".equals(day(1)));
        assertEquals(thisWeek, range());

        long nextWeek = System.currentTimeMillis() + WEEK; // made elsewhere, with no course on day 2
        final Object[] made = new Object[1];
        // Creates next week's content directly through the API; day 1 gets one course and day 2 an
        // empty list, so an empty day can be checked.
        WeekContentApi.createWeekContent(main, 101, nextWeek, 0, 0,
                "[{\"week\":1,\"courses\":[{\"courseName\":\"Swimming\"}]},{\"week\":2,\"courses\":[]}]",
                r -> made[0] = r);
        TestSupport.waitUntil(() -> made[0] != null);
        // The date picker jumps straight to next week rather than stepping with the arrow.
        view(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(DateUtils.getYear(nextWeek), DateUtils.getMonth(nextWeek),
                DateUtils.getDayOfMonth(nextWeek));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "Swimming".equals(day(1)));
        assertEquals("", day(2));
        assertEquals(DateUtils.getWeekRangeText(nextWeek, main), range());
    }

    @Test
    public void nextWeeksPlanIsPublishedAndShown() throws Exception {
        open(R.id.tab_plan);
        // The title's image button starts the publishing page, which opens on next week.
        view(R.id.common_title_right_image).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ChildActivity child = Robolectric.buildActivity(ChildActivity.class, opened).setup().get();
        TestSupport.waitUntil(() -> !com.ag.common.media.DialogHelper.isLoading());
        assertEquals(DateUtils.getWeekRangeText(System.currentTimeMillis() + WEEK, main),
                ((TextView) child.findViewById(R.id.date)).getText().toString());
        EditText input = (EditText) child.findViewById(R.id.week_content);
        View publish = child.findViewById(R.id.common_title_right_text);
        publish.performClick();
        // Publishing with no text is refused with a toast and the page stays open.
        assertEquals(main.getString(R.string.wk_input_plan), ShadowToast.getTextOfLatestToast());
        assertFalse(child.isFinishing());

        // Text typed before choosing another day stays with day 1; week_3 selects day 3 for the
        // next text.
        input.setText("Swimming");
        child.findViewById(R.id.week_3).performClick();
        input.setText("Baking");
        publish.performClick();
        TestSupport.waitUntil(() -> child.isFinishing());
        // The page finishes with result code 400; Robolectric does not deliver it to main on its
        // own, so it is passed on below.
        assertEquals(400, shadowOf(child).getResultCode());
        shadowOf(main).receiveResult(opened, 400, shadowOf(child).getResultIntent());
        TestSupport.waitUntil(() -> !com.ag.common.media.DialogHelper.isLoading());

        // main still shows this week, so the right arrow moves to the week just published.
        view(R.id.right_time).performClick();
        TestSupport.waitUntil(() -> "Swimming".equals(day(1)));
        assertEquals("", day(2));
        assertEquals("Baking", day(3));
    }
}
