/*
 * Plays the video attached to a chat message passed in through start(), downloading it first when
 * no local copy exists. prepareVideo chooses a local file based on the message status. If that
 * file is missing, it asks InterfaceTeacherService to download the video and shows a loading
 * dialog. The broadcast receiver, registered in onResume, continues the flow when a result for the
 * same message arrives. A playback error shows a single error dialog that closes the screen, and
 * normal completion closes it as well.
 */
package com.telterio.destagon_staff.mediarecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ag.common.action.ActionConstants;
import com.ag.common.media.ApiLevel;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.MessageChat;
import com.umeng.analytics.MobclickAgent;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;

public class VideoPlayerActivity extends FragmentActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private VideoView videoView;
    private MediaController mediaController;
    private Dialog errorDialog;
    MessageChat messageChat;
    /**
     * Handles sendMsgResult broadcasts. Only results with contentType 3 and the same content as
     * this screen's message count; others leave the loading dialog up. Status 4 shows the error.
     * Status 0 points videoFile at the downloaded file in the chat video directory and plays it.
     * Any other status is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MessageChat resultChat = (MessageChat) intent.getSerializableExtra("messageChat");
            int status = intent.getIntExtra("status", 0);
            if (resultChat.contentType == 3 && resultChat.content.equals(messageChat.content)) {
                DialogHelper.dismissLoading();
                if (status == 4) {
                    showPlayError();
                } else if (status == 0) {
                    videoFile = new File(StorageUtils.getChatVideoDirectory(VideoPlayerActivity.this), messageChat.content);
                    startPlayback();
                }
            }
        }
    };
    File videoFile;

    /**
     * Does nothing if videoFile does not exist. Otherwise it builds a fresh controller anchored to
     * the view, sets the path, and starts playback.
     */
    final void startPlayback() {
        if (videoFile.exists()) {
            mediaController = new MediaController(this);
            videoView.setVideoPath(videoFile.getAbsolutePath());
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
            videoView.requestFocus();
            videoView.start();
        }
    }

    /**
     * Launch helper; the "MessageChat" extra key must match the one onCreate reads.
     */
    public static void start(Context context, MessageChat messageChat) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("MessageChat", messageChat);
        InputUtils.prepareIntent(intent);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void prepareVideo() {
        videoView.setOnCompletionListener(this);
        // VideoView.setOnInfoListener is only available on newer API levels, hence this check and
        // the NewApi suppression.
        if (ApiLevel.supportsVideoInfo()) {
            videoView.setOnInfoListener(this);
        }
        videoView.setOnErrorListener(this);
        // For statuses 1 and 2 the content is a full local path; otherwise it names a file in the cache directory
        if (messageChat.status == 1 
                || messageChat.status == 2) {
            videoFile = new File(messageChat.content);
        } else {
            videoFile = new File(StorageUtils.getChatVideoDirectory(this), messageChat.content);
        }
        // A missing file starts a download; playback then waits for the receiver's status 0
        // broadcast.
        if (videoFile.exists()) {
            startPlayback();
        } else {
            InterfaceTeacherService.startServiceForDownloadVideo(this, messageChat);
            DialogHelper.showLoading(this);
        }
    }

    final void showPlayError() {
        // This check keeps repeated failures, from onError or the receiver, from stacking dialogs.
        // Confirming closes the activity.
        if (errorDialog == null || !errorDialog.isShowing()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage("无法播放此视频");
            confirmDialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            errorDialog = confirmDialog.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageChat = (MessageChat) getIntent().getSerializableExtra("MessageChat");
        // Nothing can be played without the message, so the screen shows a toast and finishes
        // before any layout is set, which leaves videoView null.
        if (messageChat == null) {
            ToastUtils.showToast(this, "视频参数有误");
            finish();
        } else {
            setContentView(R.layout.activity_video_player);
            videoView = (VideoView) findViewById(R.id.videoView);
            prepareVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onCreate finished early and videoView was never assigned.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("VideoPlayerActivity", "what " + what + "extra" + extra);
        showPlayError();
        // Returning true marks the error as handled, so VideoView shows no default error dialog of
        // its own.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("VideoPlayerActivity", "what " + what + "extra" + extra);
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so that download results arriving while the screen is visible
        // are delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionConstants.sendMsgResult);
        registerReceiver(receiver, intentFilter);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


}
