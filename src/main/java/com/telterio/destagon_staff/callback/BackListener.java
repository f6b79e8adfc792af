/*
 * Implemented by a page; MainActivity's onBackPressed asks its current page first.
 */
package com.telterio.destagon_staff.callback;

/**
 * A page that may consume Back; true means consumed.
 */
public interface BackListener {
	boolean onBack();
}
