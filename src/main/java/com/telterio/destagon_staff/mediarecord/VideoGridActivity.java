/*
 * Lets the user pick a video from the device's media store, or record a new one, and returns the
 * chosen video to the calling screen. onCreate builds the grid and starts a VideoLoader on a
 * background thread. The handler runs on the main thread: message 0 shows the progress dialog, and
 * message 1 hides it and hands the list in msg.obj to the adapter. Tapping a tile either starts
 * VideoShootActivity or opens a send confirmation. Both paths end by returning result code 4369
 * with the video to the caller.
 */
package com.telterio.destagon_staff.mediarecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.ag.common.media.InputUtils;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

public class VideoGridActivity extends FragmentActivity {

    private GridView gridView;
    VideoGridAdapter adapter;
    ProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.show();
                    break;
                case 1:
                    progressDialog.dismiss();
                    if (msg.obj != null) {
                        adapter.setVideos((List<VideoInfo>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts from the frame given by createVideoThumbnail. When both width and height are
     * positive, that frame is scaled and cropped to the requested size, and OPTIONS_RECYCLE_INPUT
     * recycles the full frame, so callers may use only the returned bitmap. With width 0 the
     * unscaled frame is returned as is.
     */
    public static Bitmap createThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (width > 0 && height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * Projection used by queryVideos. Each VideoInfo field is read by index into this array, so
     * reordering the entries changes which column fills which field.
     */
    public static final String videoColumns[] = { MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN };


    /**
     * Reads every row of the external video table into VideoInfo objects, in provider order,
     * because no selection or sort order is given.
     */
    public ArrayList<VideoInfo> queryVideos() {
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
                null, null, null);
        ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            VideoInfo video = new VideoInfo();
            // If a column lookup or read throws, the row is logged and skipped. The list can
            // therefore hold fewer entries than the cursor has rows.
            try {
                video.filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(videoColumns[0]));
                video.id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(videoColumns[1]));
                video.title = cursor.getString(cursor
                        .getColumnIndexOrThrow(videoColumns[2]));
                video.mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow(videoColumns[3]));
                video.duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(videoColumns[4]));
                video.size = cursor.getInt(cursor
                        .getColumnIndexOrThrow(videoColumns[5]));

                videos.add(video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return videos;
    }

    /**
     * Asks before returning a picked video; a null video does nothing. A video larger than
     * VideoShootActivity.maxVideoSize gets the over-limit message, and its confirm button returns
     * nothing.
     */
    public void confirmSend(final VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        if (videoInfo.size > VideoShootActivity.maxVideoSize) {
            confirmDialog.setMessage(R.string.send_video_beyond_max);
        } else {
            confirmDialog.setMessage(R.string.send_video);
        }
        confirmDialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Repeats the size check so that an over-limit video is never put into the result,
                // even though the same button is shown.
                if (videoInfo.size > VideoShootActivity.maxVideoSize) {
                    return;
                }
                // Reuses the launching intent, so the caller gets its own extras back plus the
                // video under "image_url".
                Intent intent = getIntent();
                intent.putExtra("image_url", videoInfo);
                setResult(4369, intent);
                finish();
            }
        });

        // This check is strict. A size exactly equal to maxVideoSize passes the send check above,
        // yet gets no cancel button here.
        if ( videoInfo.size < VideoShootActivity.maxVideoSize) {
            confirmDialog.setNegativeButton(R.string.cancel, null);
        }
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4369 is the recorder started from tile 0. When it returns code 4369 with
        // non-null data, that data is forwarded unchanged and this screen closes, so the caller
        // gets the same kind of result either way.
        if (requestCode == 4369 && resultCode == 4369 && data != null) {
            setResult(4369, data);
            finish();
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_grid);
        // The user cannot dismiss this dialog; only handler message 1 closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.waiting));

        gridView = (GridView) findViewById(R.id.gridview_video);
        adapter = new VideoGridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView,
                    View view,
                    int position,
                    long id) {
                // Grid index 0 is reserved for launching the recorder; every other index is
                // treated as a stored video.
                if (position==0){
                    Intent intent = new Intent(VideoGridActivity.this, VideoShootActivity.class);
                    InputUtils.prepareIntent(intent);
                    startActivityForResult(intent, 4369);
                }else{

                    // The item is fetched at the index equal to the adapter's item id for this
                    // position, not at the position itself. The adapter's getItemId therefore
                    // decides which video is picked.
                    VideoInfo videoInfo = (VideoInfo) adapterView.getItemAtPosition(Long
                            .valueOf(adapterView.getItemIdAtPosition(position))
                            .intValue());
                    confirmSend(videoInfo);
                }
            }
        });
        // Loading runs off the main thread; results reach the grid only through the handler.
        new Thread(new VideoLoader(this)).start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking is paired across onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
