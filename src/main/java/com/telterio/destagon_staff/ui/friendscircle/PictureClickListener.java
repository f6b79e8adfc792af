/*
 * Opens the image preview for a topic that shows a single picture.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;

import com.ag.server.kg.model.Topic;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;

import java.io.File;
import java.util.ArrayList;

class PictureClickListener implements View.OnClickListener{

    final FriendsCircleAdapter adapter;
    private int position;
    public PictureClickListener(FriendsCircleAdapter adapter,int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        Topic topic = adapter.getTopic(position);
        // A position that no longer maps to a topic makes getTopic return null, and the tap does
        // nothing.
        if (topic != null) {
            ArrayList<VideoInfo> infos = new ArrayList<VideoInfo>();
            VideoInfo videoInfo=new VideoInfo();
            // The path is built from topic.getPicture() rather than from getPictureList() as the
            // grid does, under the same circle directory. With one entry, the preview starts at
            // index 0.
            videoInfo.filePath=new File(com.nostra13.universalimageloader.utils.StorageUtils.getCircleDirectory(adapter.context),
                    topic.getPicture()).getAbsolutePath();
            infos.add(videoInfo);
            ActivityImageShowCircle.startPreview(adapter.context,0, infos);
        }
    }
}
