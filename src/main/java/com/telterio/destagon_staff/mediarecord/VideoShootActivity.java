/*
 * Opens the camera in onCreate and starts its preview once the surface exists. The record button
 * toggles a MediaRecorder, and the recorder field itself marks whether recording is on. Finishing
 * stops and releases the recorder, hands the camera back, fills a VideoInfo from the file and ends
 * the activity. onDestroy releases whatever is still held.
 */
package com.telterio.destagon_staff.mediarecord;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.VideoInfo;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Records one video with the camera. A tap starts, the next tap (or reaching maxVideoSize) stops
 * and returns result 4369 with the file's VideoInfo under "image_url". With "Is_Share" the file
 * goes to the saved videos folder, otherwise to the chat videos folder.
 */
public class VideoShootActivity extends FragmentActivity implements SurfaceHolder.Callback,
        View.OnClickListener, MediaRecorder.OnInfoListener {

    /** Largest video, in bytes, that may be sent or shared. */
    public static long maxVideoSize = 10 * 1024 * 1024;

    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    private Button recordButton;
    /**
     * Output of the current or last recording, named after the start time in milliseconds with an
     * .mp4 ending.
     */
    private File videoFile;
    /**
     * Set only after start succeeds; the result's duration is measured from it in milliseconds.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_shoot);
        holder = ((SurfaceView) findViewById(R.id.surface_video)).getHolder();
        holder.addCallback(this);
        recordButton = (Button) findViewById(R.id.btn_video_record);
        recordButton.setOnClickListener(this);
        try {
            // On failure the activity finishes with camera left null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.z_toast_camera_error);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Preview errors are only logged; the screen stays open without a picture.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onClick(View v) {
        // A null recorder means idle, so the tap starts recording; otherwise it stops. A failed
        // start leaves recorder null, so the next tap tries again.
        if (recorder == null) {
            startRecording();
        } else {
            finishRecording();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The size limit set in startRecording ends the take just as a tap would.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            finishRecording();
        }
    }

    private void startRecording() {
        // Preview sizes are sorted with CameraSizeComparator, and the first size at least 640 wide
        // in that order is used; if none is, the last one is used. For example, sorted widths 320,
        // 640, 1280 give 640, and widths 176, 320 give 320.
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Collections.sort(sizes, new CameraSizeComparator(this));
        Camera.Size size = sizes.get(sizes.size() - 1);
        for (Camera.Size s : sizes) {
            if (s.width >= 640) {
                size = s;
                break;
            }
        }
        File dir = getIntent().getBooleanExtra("Is_Share", false) ? StorageUtils.getSavedVideoDirectory(this) : StorageUtils.getChatVideoDirectory(this);
        videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then prepare and start. Reordering these calls throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(size.width, size.height);
            // Makes onInfo receive MAX_FILESIZE_REACHED when the file nears maxVideoSize.
            recorder.setMaxFileSize(maxVideoSize);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOnInfoListener(this);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Resets recorder to null and relocks the camera, so the preview and the next tap work
            // as before.
            releaseRecorder();
            ToastUtils.showToast(this, R.string.z_toast_video_record_error);
            return;
        }
        // Set after start, so the duration leaves out setup time.
        startTime = System.currentTimeMillis();
        recordButton.setText(R.string.video_record_stop);
        recordButton.setBackgroundResource(R.drawable.video_recorder_stop_btn);
    }

    private void finishRecording() {
        try {
            // stop throws when too little has been recorded; the failure is only logged and the
            // result is still returned.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        // The file length is read after release, so it reflects the finished file. duration is
        // wall time from start to this call, for example 12,345 ms for a take of about 12 seconds.
        VideoInfo info = new VideoInfo(videoFile.getAbsolutePath());
        info.title = videoFile.getName();
        info.mimeType = "video/mp4";
        info.duration = (int) (System.currentTimeMillis() - startTime);
        info.size = videoFile.length();
        Intent data = new Intent();
        data.putExtra("image_url", info);
        // The caller must check for 4369, not RESULT_OK.
        setResult(4369, data);
        finish();
    }

    private void releaseRecorder() {
        // Does nothing when recorder is already null, so onDestroy may call it after
        // finishRecording or after a failed start.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Takes the camera back from the recorder so it can be released or reused.
            camera.lock();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder goes first, so the camera is relocked before it is released.
        releaseRecorder();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
