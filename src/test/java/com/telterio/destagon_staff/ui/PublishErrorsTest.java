/*
 * Opens publishing pages inside ChildActivity by page id and argument bundle and checks that they
 * refuse to go on when offline, when a past week is picked, or when the page lacks what it needs.
 * Each page is built from a hand-made intent, and the test waits for the loading dialog to close
 * before touching it, so pages that fetch data on open are ready.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.ag.common.media.DialogHelper;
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

/** Refusals and failures on the way to publishing and creating. */
@RunWith(RobolectricTestRunner.class)
public class PublishErrorsTest {
    /**
     * The page most recently opened; open replaces it, and the tests read the new page through it.
     */
    private ChildActivity child;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
    }

    /**
     * Puts the page id under fragmentId and the bundle under arg; a null arg leaves the page
     * without a bundle.
     */
    private ChildActivity open(int id, Bundle arg) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildActivity.class)
                .putExtra("fragmentId", id).putExtra("arg", arg);
        child = Robolectric.buildActivity(ChildActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> !DialogHelper.isLoading());
        return child;
    }

    private Bundle plan() {
        Bundle arg = new Bundle();
        arg.putInt("model", 1);
        arg.putBoolean("isCurrenWeek", true);
        return arg;
    }

    @Test
    public void offlinePublishingSaysThereIsNoNetwork() throws Exception {
        open(613, null);
        ((EditText) child.findViewById(R.id.notify_name)).setText("Sports day");
        ((EditText) child.findViewById(R.id.notify_des)).setText("Sports day is next Friday");
        ConnectivityManager cm = (ConnectivityManager) child.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored; setting null makes the connectivity
        // manager report no network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        child.findViewById(R.id.common_title_right_text).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(child.getString(R.string.z_toast_error_no_net), ShadowToast.getTextOfLatestToast());
        assertFalse(child.isFinishing());

        // Clears the last toast so the wait below needs a new one and cannot pass on the first
        // page's toast.
        ShadowToast.reset();
        // Online again so page 501 can load on open before the network is removed once more.
        shadowOf(cm).setActiveNetworkInfo(online);
        open(501, plan());
        ((EditText) child.findViewById(R.id.week_content)).setText("Swimming");
        shadowOf(cm).setActiveNetworkInfo(null);
        child.findViewById(R.id.common_title_right_text).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(child.getString(R.string.z_toast_error_no_net), ShadowToast.getTextOfLatestToast());
        assertFalse(child.isFinishing());
    }

    @Test
    public void pastWeeksAndMissingModelsAreRefused() throws Exception {
        open(501, plan());
        // Seven days of milliseconds back from now, so the picked date lies in the previous week.
        long lastWeek = System.currentTimeMillis() - 7 * 86400000L;
        child.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(DateUtils.getYear(lastWeek), DateUtils.getMonth(lastWeek),
                DateUtils.getDayOfMonth(lastWeek));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(child.getString(R.string.wk_time_select_error), ShadowToast.getTextOfLatestToast());
        // After refusing the date a different dialog is showing, not the picker that was
        // confirmed.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());

        // Page 402 opened without an arg bundle finishes during setup.
        assertTrue(open(402, null).isFinishing());
    }
}
