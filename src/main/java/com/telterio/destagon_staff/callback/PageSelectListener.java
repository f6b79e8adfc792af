/*
 * Reports the number of the page that has become selected.
 */
package com.telterio.destagon_staff.callback;

public interface PageSelectListener {
	void onPageSelected(int num);
}
