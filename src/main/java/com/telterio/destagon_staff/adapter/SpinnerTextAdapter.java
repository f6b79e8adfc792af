/*
 * Passes a list of strings to ArrayAdapter and draws each item by inflating the given layout and
 * writing the string into its spinner_text view.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class SpinnerTextAdapter extends ArrayAdapter<String> {

	private int layoutRes;
	private LayoutInflater inflater;
	private List<String> items;

	public SpinnerTextAdapter(Context context, int resId, List<String> objects) {
		super(context, resId, objects);
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
		this.layoutRes = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view on every call and ignores convertView, so rows are never reused.
		View view = inflater.inflate(this.layoutRes, null);
		TextView tv = (TextView) view.findViewById(R.id.spinner_text);
		tv.setText(items.get(position));
		return view;
	}
}
