/*
 * Implemented by ListDialog callers. ListDialog calls it once per tap, after it has closed.
 */
package com.telterio.destagon_staff.widget;

/**
 * Told which entry of a ListDialog was picked; which counts from 1.
 */
public interface OnItemSelectListener {
	void onItemSelected(int which);
}
