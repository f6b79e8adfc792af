/*
 * Receives one boolean: true when deleting the stored chat message succeeded, otherwise false.
 */
package com.ag.ui.widget;

public interface SavedStateListener {
	public void onSavedStateChanged(boolean saved);
}
