/*
 * Opens the image preview at the tapped grid cell, loaded with every picture in that grid.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.widget.AdapterView;

import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class GridItemClickListener implements AdapterView.OnItemClickListener{
    final FriendsCircleAdapter adapter;
    GridItemClickListener(FriendsCircleAdapter adapter){
        this.adapter=adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PictureGridAdapter gridAdapter = (PictureGridAdapter) parent
                .getAdapter();
        List<String> pictures = gridAdapter.getPictures();
        ArrayList<VideoInfo> infos = new ArrayList<VideoInfo>();
        // Each picture name becomes an absolute path under the directory getCircleDirectory
        // returns for the adapter's context. The list keeps grid order, so the clicked position
        // indexes the same picture.
        for (int i = 0; i < pictures.size(); i++) {
            File file = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCircleDirectory(adapter.context),
                    pictures.get(i));
            infos.add(new VideoInfo(file.getAbsolutePath()));
        }
        ActivityImageShowCircle.startPreview(adapter.context,position, infos);
    }
}
