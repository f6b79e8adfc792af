/*
 * Switches the fragment's input area to the kept-clip view. The mode buttons, talk button and text
 * edit area are hidden and the audio layout is shown, which SendConfirmListener reads when it
 * sends.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Keeps a clip that ran to the recorder's limit (60 seconds), as a finished recording is kept.
 */
class TimeOutEnsureListener implements DialogInterface.OnClickListener {
	final HomeContactFragment fragment;

	TimeOutEnsureListener(HomeContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The length is set to a fixed value and not measured, since the clip ran all the way to
		// the limit.
		fragment.audioDuration = 60;
		fragment.voiceModeButton.setVisibility(View.GONE);
		fragment.keyboardModeButton.setVisibility(View.GONE);
		fragment.talkButton.setVisibility(View.GONE);
		fragment.audioLayout.setVisibility(View.VISIBLE);
		fragment.editLayout.setVisibility(View.GONE);
		fragment.audioLengthText.setText(String.valueOf(fragment.audioDuration));
	}
}
