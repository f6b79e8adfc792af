/*
 * Runs when a clip that hit the recorder's limit is declined. It stops the recorder, clears the
 * shown length, and deletes the file named by the fragment's audioResource from the voice
 * directory.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;

import com.ag.common.media.VoiceRecorder;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Discards a clip that ran to the recorder's limit.
 */
class TimeOutCancelListener implements DialogInterface.OnClickListener {
	final HomeContactFragment fragment;

	TimeOutCancelListener(HomeContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VoiceRecorder.getInstance().stopRecording();
		fragment.audioLengthText.setText("");
		File audio = new File(StorageUtils.getVoiceDirectory(fragment.getActivity()), fragment.audioResource);
		// A missing file is skipped, and delete's return value is not checked.
		if (audio.exists())
			audio.delete();
	}
}
