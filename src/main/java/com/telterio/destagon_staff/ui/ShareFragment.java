/*
 * Shows media chosen for sharing and lets the user send it to a person or to a class. The
 * "ShareType" argument picks the layout. Type 1 shows a grid of VideoInfo items, and tapping one
 * opens a preview. Type 2 shows one video's thumbnail, and tapping it plays the file. Both share
 * buttons pass the same media back to the host through getArgs, each with its own state code.
 */
package com.telterio.destagon_staff.ui;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;
import com.telterio.destagon_staff.camera.ImageGridAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.mediarecord.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;
import java.util.ArrayList;

public class ShareFragment extends BaseTitleFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Set only when shareType is 1; video is set only when it is 2.
	 */
	private ArrayList<VideoInfo> videos;
	private VideoInfo video;
	private int  shareType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.share_friend_fragment, null);
		setTitleText(getString(R.string.take_photo_share), view);
		// getArguments must not be null here. A missing ShareType reads as 0, which hides neither
		// view and fills neither.
		shareType=getArguments().getInt("ShareType");
		if (shareType==1) {
			videos=(ArrayList<VideoInfo>) getArguments().getSerializable("image_url");
			GridView gridView=(GridView) view.findViewById(R.id.gridGallery);	
			view.findViewById(R.id.video).setVisibility(View.GONE);
			gridView.setAdapter(new ImageGridAdapter(hostActivity, ImageLoader.getInstance(), videos,false));
			gridView.setOnItemClickListener(this);
		}else if (shareType==2) {
			video=(VideoInfo) getArguments().getSerializable("image_url");
			ImageView imageView=(ImageView) view.findViewById(R.id.image);
			view.findViewById(R.id.gridGallery).setVisibility(View.GONE);
			view.findViewById(R.id.icon).setOnClickListener(this);
			imageView.setOnClickListener(this);
			// A thumbnail failure is swallowed and leaves the image empty, but taps still try to
			// play the file.
			try {
				imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.filePath, Images.Thumbnails.MINI_KIND));
			} catch (Exception e) {
			}
		}
		view.findViewById(R.id.share_class).setOnClickListener(this);
		view.findViewById(R.id.share_person).setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.share_person) {
			((StateCallback) hostActivity).onStateChanged(getArgs(), 609, false, false);
		}else if (v.getId()==R.id.share_class) {
			((StateCallback) hostActivity).onStateChanged(getArgs(), 614, false, false);
		}else if (v.getId()==R.id.icon || v.getId()==R.id.image) {
			// The file is checked first, so a missing video gives a toast instead of opening the
			// player.
			if( (new File(video.filePath)).exists()){
				try {
					// The path reaches VideoPlayerActivity inside a MessageChat placed under the
					// "MessageChat" extra.
					MessageChat messageChat=new MessageChat();
					messageChat.status=1;
					messageChat.content=video.filePath;
					
					Intent intent=new Intent(hostActivity,VideoPlayerActivity.class);
					intent.putExtra("MessageChat", messageChat);
					
					startActivity(intent);
				
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), R.string.z_toast_file_no_exists);
				}
			}else{
				ToastUtils.showToast(getActivity(), R.string.z_toast_file_no_exists);
			}
			
		}
	}
	/**
	 * Rebuilds the fragment's own media into a new bundle with "model" fixed at 2, so the next
	 * screen gets the same ShareType and media under "image_url".
	 */
	private Bundle getArgs() {
		Bundle bundle=new Bundle();
		bundle.putInt("model", 2);
		bundle.putInt("ShareType", shareType);
		if (shareType==1) {
			bundle.putSerializable("image_url", videos);
		}else if (shareType==2) {
			bundle.putSerializable("image_url", video);
		}
		return bundle;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid clicks occur only for shareType 1, and this check also means videos has been set.
		if (shareType==1) {
			ActivityImageShowCircle.startPreview(getActivity(), position, videos);
		}	
	}
}
