/*
 * Adds nothing to Dialog. Callers set the window feature, layout and listeners themselves, as
 * TeacherInfoFragment and VersionCheckCallback do.
 */
package com.telterio.destagon_staff.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog whose content its creator sets.
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context);
	}
}
