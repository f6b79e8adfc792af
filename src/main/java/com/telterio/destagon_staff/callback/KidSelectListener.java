/*
 * Reports a chosen Kid together with its position in the list.
 */
package com.telterio.destagon_staff.callback;

import com.ag.server.kg.model.Kid;

public interface KidSelectListener {
	void onKidSelected(Kid kid, int position);
}
