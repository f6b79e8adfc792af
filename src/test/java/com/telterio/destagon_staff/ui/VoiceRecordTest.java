/*
 * Exercises voice messages on the home contact tab: holding the talk button records a clip, a hold
 * that is too short is refused, the recorder's duration limit ends a clip even after a pause and
 * resume, and a recorded clip plays back with its animation. setUp leaves the fragment in voice
 * mode and keeps the activity controller for pausing. Recording state is read from the
 * VoiceRecorder singleton and, through reflection, from its private recorder field.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.common.media.VoiceRecorder;
import com.telterio.destagon_staff.TestSupport;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    private ActivityController<MainActivity> controller;
    private HomeContactFragment page;
    /**
     * Audio bit rate the recorder had while the button was held, set by hold.
     */
    private int bitRate;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_home_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken from its container so the test can reach the fragment's own fields and view.
        page = (HomeContactFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        page.getView().findViewById(R.id.btn_mode_voice).performClick();
    }

    /**
     * Holds the talk button for at least the given time. The recorder's level loop waits with
     * SystemClock.sleep, which under Robolectric only moves its clock on; holding the clock's lock
     * parks the loop at its first wait, as a device's 100 ms wait would.
     */
    private void hold(long millis) throws Exception {
        View talk = page.getView().findViewById(R.id.btn_hold_to_talk);
        synchronized (ShadowPausedSystemClock.class) {
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
            assertTrue(page.recordPopWindow.isShowing());
            // Read while the button is still down, from the private recorder field of the
            // singleton.
            bitRate = shadowOf((MediaRecorder) ReflectionHelpers.getField(VoiceRecorder.getInstance(), "recorder"))
                    .getAudioEncodingBitRate();
            // A real wait, so the hold lasts at least millis of wall time.
            Thread.sleep(millis);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        }
        // Runs the work the release posted so the clip row, toast or dialog is in place for the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceClipIsRecordedAndPlayedBack() throws Exception {
        hold(2100);
        assertEquals(64000, bitRate);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.audio).getVisibility());
        // A 2100 ms hold shows as 2, in whole seconds.
        assertEquals("2", ((TextView) page.getView().findViewById(R.id.audio_lenght)).getText().toString());

        // Every source reports a 2000 ms duration with no preparation delay, so playback ends
        // after two seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImageView clip = (ImageView) page.getView().findViewById(R.id.image_audio);
        clip.performClick();
        assertEquals(2, VoiceRecorder.getInstance().getState());
        assertTrue(clip.getDrawable() instanceof AnimationDrawable);
        // Idling 2100 ms passes the 2000 ms end, so completion runs: state goes from 2 back to 0
        // and the image returns to a static drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, VoiceRecorder.getInstance().getState());
        assertEquals(R.drawable.ic_dialog_voice2_3, shadowOf(clip.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void afterAPauseTheTimeLimitStillEndsTheClip() throws Exception {
        // Pausing and resuming first checks that the limit still reaches the page afterwards.
        controller.pause().resume();
        View talk = page.getView().findViewById(R.id.btn_hold_to_talk);
        synchronized (ShadowPausedSystemClock.class) {
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
            MediaRecorder recorder = ReflectionHelpers.getField(VoiceRecorder.getInstance(), "recorder");
            // Calls the recorder's info listener with the maximum-duration code, as the platform
            // does when the limit is hit.
            shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.hc_record_time_out),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void tooShortClipIsRefused() throws Exception {
        // Released at once: the page shows a toast, adds no clip row, and the recorder is back in
        // state 0.
        hold(0);
        assertEquals(page.getString(R.string.z_toast_voice_record_short), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.getView().findViewById(R.id.audio).getVisibility());
        assertEquals(0, VoiceRecorder.getInstance().getState());
    }
}
