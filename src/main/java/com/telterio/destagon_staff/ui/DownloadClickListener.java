/*
 * Dialog button listener that ignores which button was pressed and, after a one second delay on a
 * new Handler, runs a DownloadRunnable for the package URL it was built with.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;
import android.os.Handler;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final VersionCheckCallback owner;
	private final String apkUrl;

	DownloadClickListener(VersionCheckCallback callback, String url) {
		owner = callback;
		apkUrl = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		new Handler().postDelayed(new DownloadRunnable(this, apkUrl), 1000);
	}
}
