/*
 * Reports a scroll position together with the id of the scrolled view.
 */
package com.telterio.destagon_staff.callback;

public interface ScrollListener {
	void onScrolled(int position, int viewId);
}
