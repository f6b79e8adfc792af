/*
 * Passes its arguments straight to DatePickerDialog. The listener gets the picked date back with
 * the month also zero-based, so January arrives as 0.
 */
package com.telterio.destagon_staff.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The app's date picker: a DatePickerDialog opened on the given day (month is zero-based).
 */
public class DateDialog extends DatePickerDialog {

	public DateDialog(Context context, OnDateSetListener listener, int year,
			int month, int day) {
		super(context, listener, year, month, day);
	}
}
