/*
 * Builds an update dialog from the server's answer to the version check. The ensure button is
 * wired to DownloadClickListener and the dialog's keys to ExitKeyListener. The action value
 * decides whether the dialog can be closed.
 */
package com.telterio.destagon_staff.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.VersionUpdate;
import com.telterio.destagon_staff.widget.CommonDialog;
import com.tomatotown.app.teacher_phone.R;

/**
 * The version check at start: a newer version is offered in a dialog. A required one (action 1)
 * has no cancel button, stays open while it downloads, and Back leaves the app. Any other answer
 * is silent.
 */
public class VersionCheckCallback implements ZBaseService.ICallBack<VersionUpdate> {
	final Activity mainActivity;

	public VersionCheckCallback(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onRequestDone(ZResult<VersionUpdate> result) {
		// A failed check, or an activity that is finishing, shows nothing, so no dialog is
		// attached to an activity that is going away.
		if (result.resultCode != 0 || mainActivity.isFinishing()) {
			return;
		}
		final int action = result.t.action;
		final CommonDialog dialog = new CommonDialog(mainActivity);
		final DownloadClickListener downloadListener = new DownloadClickListener(this, result.t.downloadUrl);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_dialog);
		// Touches outside the dialog don't close it, so only its buttons and keys decide.
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(result.t.releaseNotes);
		dialog.findViewById(R.id.dialog_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For action 1 the dialog is not dismissed before the download starts, so it stays
				// in front.
				if (action != 1) {
					dialog.dismiss();
				}
				// The download listener is called as if the dialog's positive button had been
				// pressed.
				downloadListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		View cancel = dialog.findViewById(R.id.dialog_cancel);
		if (action == 1) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// The key listener also gets the action, so Back can act differently for a required
		// update.
		dialog.setOnKeyListener(new ExitKeyListener(this, dialog, action));
		dialog.show();
	}
}
