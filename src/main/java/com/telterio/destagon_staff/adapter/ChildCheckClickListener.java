/*
 * Toggles a user's {id, roleType} pair in the adapter's selectedKeys when the row's check button
 * is clicked, using the button's selected state to choose between removing and adding.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;

import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher_phone.R;

class ChildCheckClickListener implements View.OnClickListener {
	final ChildCheckAdapter adapter;
	private User user;

	public ChildCheckClickListener(ChildCheckAdapter adapter, User user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCheck) {
			if (user != null) {
				long[] key = { user.id, user.roleType };
				if (v.isSelected()) {
					// Arrays are matched element by element because list removal by a new array
					// would compare identity; breaking right after the removal keeps the iterator
					// from failing.
					for (long[] one : adapter.selectedKeys) {
						if (one[0] == key[0] && one[1] == key[1]) {
							adapter.selectedKeys.remove(one);
							break;
						}
					}
				} else {
					adapter.selectedKeys.add(key);
				}
			}
			// The flag flips even when the user is null.
			v.setSelected(!v.isSelected());
		}
	}
}
