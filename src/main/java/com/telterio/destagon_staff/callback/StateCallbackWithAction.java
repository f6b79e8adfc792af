/*
 * MainActivity's onComplete rebuilds its TeacherInfoFragment when that page is showing.
 */
package com.telterio.destagon_staff.callback;

/**
 * A host that is told when a page has finished its action.
 */
public interface StateCallbackWithAction {
	void onComplete();
}
