/*
 * Runs when the send dialog is confirmed. The visibility of the fragment's audio layout decides
 * whether a recorded clip goes with the note.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;
import android.view.View;

import com.ag.common.media.DialogHelper;
import com.ag.common.upload.ChatUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends the note once confirmed: a kept voice clip is uploaded first and the note goes out with
 * its key; without a clip the note goes out at once, with no length.
 */
class SendConfirmListener implements DialogInterface.OnClickListener {
	final HomeContactFragment fragment;

	SendConfirmListener(HomeContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The audio layout is visible once a clip has been kept, as TimeOutEnsureListener shows
		// it.
		if (fragment.audioLayout.getVisibility() == View.VISIBLE) {
			DialogHelper.showLoading(fragment.hostActivity, true);
			// The clip is found by the fragment's audioResource name in the voice directory. The
			// upload's result goes to onResourceUploaded.
			new ChatUploader(fragment.hostActivity, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					fragment.onResourceUploaded(key, info, response);
				}
			}).uploadWithAudioToken(new File(com.nostra13.universalimageloader.utils.StorageUtils.getVoiceDirectory(fragment.hostActivity),
					fragment.audioResource).getAbsolutePath());
		} else {
			// The empty string passed to sendHomeContact takes the place of an upload key.
			fragment.audioLengthText.setText("");
			fragment.sendHomeContact("");
		}
	}
}
