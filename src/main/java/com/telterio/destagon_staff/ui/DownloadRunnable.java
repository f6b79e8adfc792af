/*
 * Starts a FileDownloader that fetches the stored URL into a fixed apk file name under the main
 * activity's external cache directory, reaching that activity through the click listener's
 * callback owner.
 */
package com.telterio.destagon_staff.ui;

import com.telterio.destagon_staff.contants.AppConstants;
import com.telterio.destagon_staff.download.FileDownloader;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;

class DownloadRunnable implements Runnable {
	final DownloadClickListener owner;
	private final String apkUrl;

	DownloadRunnable(DownloadClickListener listener, String url) {
		owner = listener;
		apkUrl = url;
	}

	@Override
    public void run() {
		new FileDownloader(owner.owner.mainActivity,
				AppConstants.FILE_DOWNLOAD_DIALOG, new File(owner.owner.mainActivity.getExternalCacheDir()
						+ "/destagon.apk"), owner.owner.mainActivity
						.getString(R.string.vp_downloadapk)).start(apkUrl);
	}
}
