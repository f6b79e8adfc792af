/*
 * view is the search button itself. The typed text is read through SearchBarView.getContent.
 */
package com.telterio.destagon_staff.widget;

import android.view.View;

/**
 * Told when the search button of a SearchBarView is tapped.
 */
public interface SearchBarListener {
	void onSearchClick(View view);
}
