/*
 * Passes a row click to the adapter's listener with the kid and its position, reading the kid from
 * the adapter's list at click time.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;

class KidClickListener implements View.OnClickListener {

	final KidListAdapter adapter;
	private int position;
	
	public KidClickListener(KidListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		adapter.listener.onKidSelected(adapter.kids.get(position), position);
	}
	
}
