package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.telterio.destagon_staff.TestSupport;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication()).selectGroupId = 101;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.list);
    }

    private String row(int i) {
        list().measure(0, 0);
        list().layout(0, 0, 480, 800);
        return ((TextView) list().getChildAt(i).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void activitiesAndTemporaryClassesAreListed() throws Exception {
        main.showFragment(new NotifyFragment());
        TestSupport.waitUntil(() -> list() != null && list().getAdapter().getCount() == 1);
        assertEquals("Spring Outing", row(0));
        main.findViewById(R.id.temp_class).performClick();
        assertEquals(0, list().getAdapter().getCount());
    }
}
