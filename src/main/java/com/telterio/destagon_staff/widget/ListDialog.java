/*
 * Shows the given strings as a ListView in a dialog without a title, and passes the tapped entry
 * to an OnItemSelectListener.
 */
package com.telterio.destagon_staff.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list of choices; a tap closes the dialog and reports the entry, counted from 1.
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private final OnItemSelectListener listener;

	public ListDialog(Context context, OnItemSelectListener listener, List<String> items) {
		super(context);
		this.listener = listener;
		// The no-title feature has to be requested before setContentView, otherwise Dialog throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// The position is shifted by one, so the first item is reported as 1 and the third as 3.
		listener.onItemSelected(position + 1);
	}
}
