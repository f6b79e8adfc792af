/*
 * Back-key handler for the version dialog: a released Back key dismisses the stored dialog if
 * showing and, when built with action 1, also finishes the main activity. Every other key event
 * returns false.
 */
package com.telterio.destagon_staff.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.telterio.destagon_staff.widget.CommonDialog;

class ExitKeyListener implements DialogInterface.OnKeyListener {
	final VersionCheckCallback owner;
	/**
	 * This is the dialog dismissed in onKey, not the DialogInterface passed into that call.
	 */
	private final CommonDialog dialog;
	private final int action;

	ExitKeyListener(VersionCheckCallback callback, CommonDialog commonDialog, int dialogAction) {
		owner = callback;
		dialog = commonDialog;
		action = dialogAction;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (action == 1) {
				owner.mainActivity.finish();
			}
			return true;
		} else {
			return false;
		}
	}

}
