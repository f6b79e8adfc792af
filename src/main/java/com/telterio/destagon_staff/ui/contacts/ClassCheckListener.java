/*
 * Click handler for the check button in one row of the class list. It toggles the fragment's
 * single selected group and then asks the adapter to redraw.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.view.View;
import android.view.View.OnClickListener;

import com.ag.server.kg.model.Group;

class ClassCheckListener implements OnClickListener {
	final SelectClassFragment fragment;

	private Group group;

	public ClassCheckListener(SelectClassFragment fragment, Group group) {
		this.fragment = fragment;
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		// Groups are compared by id. Tapping the selected group clears the choice, and tapping any
		// other group replaces it.
		if (fragment.selectedGroup != null && fragment.selectedGroup.id == group.id){
			fragment.selectedGroup = null;
		} else {
			fragment.selectedGroup = group;
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
