/*
 * An AlertDialog.Builder with nothing added. Callers set the message and buttons on it, then
 * create or show it as with any builder.
 */
package com.telterio.destagon_staff.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's confirmation dialog: a message with a positive and an optional negative button.
 */
public class ConfirmDialog extends AlertDialog.Builder {

	public ConfirmDialog(Context context) {
		super(context);
	}
}
