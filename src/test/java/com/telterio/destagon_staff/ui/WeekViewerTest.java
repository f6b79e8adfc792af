package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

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
    private MainActivity main;
    private WeekPlanFragment viewer;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication()).selectGroupId = 101;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open(int model) throws Exception {
        viewer = new WeekPlanFragment();
        Bundle arg = new Bundle();
        arg.putInt("model", model);
        viewer.setArguments(arg);
        main.showFragment(viewer);
        TestSupport.waitUntil(() -> day(1).length() > 0);
    }

    private String day(int i) {
        int[] ids = { R.id.week_content_1, R.id.week_content_2, R.id.week_content_3, R.id.week_content_4,
                R.id.week_content_5, R.id.week_content_6, R.id.week_content_7 };
        return viewer.getView() == null ? ""
                : ((EditText) viewer.getView().findViewById(ids[i - 1])).getText().toString();
    }

    private String range() {
        return ((TextView) main.findViewById(R.id.date)).getText().toString();
    }

    @Test
    public void weekPlanAndRecipeAreShownAndWeeksBrowsed() throws Exception {
        open(2);
        assertEquals("Milk and bread", day(1));
        assertEquals("Yoghurt and fruit", day(7));

        open(1);
        assertEquals("Painting", day(1));
        String thisWeek = range();
        main.findViewById(R.id.left_time).performClick();
        TestSupport.waitUntil(() -> day(1).isEmpty());
        assertEquals(main.getString(R.string.wk_not_create_plan), ShadowToast.getTextOfLatestToast());
        assertEquals(DateUtils.getWeekRangeText(System.currentTimeMillis() - 7 * 86400000L, main), range());
        main.findViewById(R.id.right_time).performClick();
        TestSupport.waitUntil(() -> "Painting".equals(day(1)));
        assertEquals(thisWeek, range());

        long nextWeek = System.currentTimeMillis() + 7 * 86400000L;
        main.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(DateUtils.getYear(nextWeek), DateUtils.getMonth(nextWeek),
                DateUtils.getDayOfMonth(nextWeek));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> day(1).isEmpty());
        assertEquals(DateUtils.getWeekRangeText(nextWeek, main), range());
    }
}
