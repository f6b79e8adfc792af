/*
 * Updates the recording pop-up's level image from the messages posted to this handler.
 */
package com.telterio.destagon_staff.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the recorder's level (what = 0..7) and shows the matching image in the record pop-up.
 */
class RecordHandler extends Handler {
	final HomeContactFragment fragment;

	RecordHandler(HomeContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the pop-up is gone, or whose what is past the end of
		// trasIcons, are dropped.
		if (fragment.recordPopWindow != null && msg.what < fragment.trasIcons.length) {
			fragment.recordPopWindow.setRecordImage(fragment.trasIcons[msg.what]);
		}
	}
}
