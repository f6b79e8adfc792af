/*
 * Handles the update check started by AboutFragment. On success it shows a confirm dialog with the
 * release notes, and confirming starts a FileDownloader that saves the package as destagon.apk in
 * the external cache directory. Code 2026 shows an already-up-to-date toast, and other codes show
 * error toasts. Nothing is done if the fragment is already detached.
 */
package com.telterio.destagon_staff.ui.settings;

import android.content.DialogInterface;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.VersionUpdate;
import com.telterio.destagon_staff.contants.AppConstants;
import com.telterio.destagon_staff.download.FileDownloader;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;

class VersionUpdateCallback implements ZBaseService.ICallBack<VersionUpdate> {
final AboutFragment fragment;

VersionUpdateCallback(AboutFragment aboutFragment) {
	this.fragment = aboutFragment;
}

@Override
public void onRequestDone(
		ZResult<VersionUpdate> result) {
	if (fragment.getActivity() == null) {
		return;
	}
	DialogHelper.dismissLoading();
	switch (result.resultCode) {
	case 0:
		// Copied into a final local so the dialog's anonymous listener can use it later.
		final String downloadUrl = result.t.downloadUrl;
		ConfirmDialog dialog = new ConfirmDialog(fragment.hostActivity);
		dialog.setTitle(fragment.getString(R.string.vp_update));
		dialog.setMessage(result.t.releaseNotes);
		dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(
					DialogInterface dialog,
					int which) {
		// Starts the download only when the user confirms; the file name is fixed, so each
		// download overwrites the previous one.
		new FileDownloader(
                fragment.hostActivity,
				AppConstants.APK_UPDATE,
				new File(fragment.hostActivity.getExternalCacheDir() + "/destagon.apk"),
				fragment.getString(R.string.vp_downloadapk))
				.start(downloadUrl);
			}
		});
		// A null listener means cancel just closes the dialog.
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
		break;
	case 2:
	case 3:
		ToastUtils.showRequestError(fragment.hostActivity);
		break;
	case 4:
		ToastUtils.showNoNetToast(fragment.hostActivity);
		break;
	case 2026://have no new version
		ToastUtils.showToast(fragment.hostActivity,
				R.string.vp_now_new_version);
		break;
	default:
		ToastUtils.showToast(fragment.hostActivity,
				R.string.request_fail);
		break;
	}
} 
}
