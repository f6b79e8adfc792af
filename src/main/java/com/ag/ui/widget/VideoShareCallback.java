/*
 * Reuses the image share flow with the video description and the "video" transaction prefix, and
 * swaps only the thumbnail for a 150 by 150 MINI_KIND frame of the video.
 */
package com.ag.ui.widget;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.telterio.resource.Strings;

import java.io.File;

/**
 * Gets the shareable link of a chat video from copyFile and sends it to WeChat with a thumbnail
 * of the local video. scene is the dialog item: 1 to a friend, 2 to the timeline.
 */
class VideoShareCallback extends ImageShareCallback {

	VideoShareCallback(ChatAlertDialog dialog, File sourceFile, int scene) {
		super(dialog, sourceFile, scene, Strings.share_video_description, "video");
	}

	@Override
	Bitmap thumbnail() {
		return dialog.loadVideoThumbnail(sourceFile.getAbsolutePath(), 150, 150,
				MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
