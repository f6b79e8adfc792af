/*
 * When a kid's check button is clicked, toggles the kid's {mainParentId, 0} key in the adapter's
 * activityKeys and the kid's name in names. The button's selected state chooses between removing
 * and adding. The listener then flips that state and calls onPageSelected(0) on the callback if
 * one is set.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;

import com.ag.server.kg.model.Kid;
import com.tomatotown.app.teacher_phone.R;

class KidCheckClickListener implements View.OnClickListener {
	final KidCheckAdapter adapter;
	private Kid kid;

	public KidCheckClickListener(KidCheckAdapter adapter, Kid kid) {
		this.adapter = adapter;
		this.kid = kid;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCheck) {
			if (kid != null) {
				long[] key = { kid.mainParentId, 0 };
				if (v.isSelected()) {
					// Keys are matched element by element, and the loop breaks right after the
					// removal so the iterator is not used on the changed list.
					for (long[] one : adapter.activityKeys) {
						if (one[0] == key[0] && one[1] == key[1]) {
							adapter.activityKeys.remove(one);
							// one[0] is autoboxed to a Long, the same key type used when the name
							// was put.
							adapter.names.remove(one[0]);
							break;
						}
					}
				} else {
					adapter.names.put(kid.mainParentId, kid.name);
					adapter.activityKeys.add(key);
				}
			}
			// The flag flips, and the callback fires, even when the kid is null.
			v.setSelected(!v.isSelected());
			if (adapter.callback != null) {
				adapter.callback.onPageSelected(0);
			}
		}
	}
}
