package com.telterio.destagon_staff.mediarecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;

import com.ag.server.kg.model.VideoInfo;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class VideoShootActivityTest {

    @Test
    public void recordsAVideoAndReturnsIt() throws Exception {
        Intent intent = new Intent().putExtra("Is_Share", true);
        VideoShootActivity shoot = Robolectric.buildActivity(VideoShootActivity.class, intent).setup().get();
        shoot.findViewById(R.id.btn_video_record).performClick();
        shoot.findViewById(R.id.btn_video_record).performClick();
        assertTrue(shoot.isFinishing());
        assertEquals(4369, shadowOf(shoot).getResultCode());
        VideoInfo info = (VideoInfo) shadowOf(shoot).getResultIntent().getSerializableExtra("image_url");
        System.out.println(info.filePath + " " + info.size + " " + info.duration);
    }
}
